/*
 * Writes log lines into a TextView and scrolls the text so the newest line stays in view.
 */
package com.product.test.burnin;

import android.text.Layout;
import android.widget.TextView;

public class Debug {
    
    private static final String TAG = "Debug";
    
    TextView debug_tv;
    
    public Debug(TextView tv) {
        debug_tv = tv;
    }
    
    public void print_log(String log) { 
        int offset = 0; 
  
        // An empty string clears the view instead of appending a line.
        if("".equals(log)) { 
            debug_tv.setText(log); 
        } else { 
            debug_tv.append(log + "\n");
        } 
  
        // Before the first layout there are no lines or no height, so no scroll offset is
        // computed.
        if((debug_tv.getLineCount() == 0) || (debug_tv.getHeight() == 0)) { 
            offset = 0; 
        } else { 
            Layout layout = debug_tv.getLayout(); 
            int lineTop = layout.getLineTop(debug_tv.getLineCount()); 
            int bottom = debug_tv.getHeight(); 

            // getLineTop(lineCount) is the bottom of the last line. For example, 10 lines of 20 px
            // in a 150 px view give 200 - 150 = 50, which scrolls the last line to the bottom
            // edge.
            offset = lineTop - bottom; 
        } 
  
        if(offset > 0) { 
            debug_tv.scrollTo(0, offset); 
        } else { 
            debug_tv.scrollTo(0, 0); 
        } 
    } 
}
