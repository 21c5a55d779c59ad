/*
 * Reads a text file in two passes with the fixed GBK encoding. executeRead first counts the
 * non-empty lines into rowTotal. It then reads the file again and passes each non-empty line to
 * the subclass's concreteProcess with its 1-based number among non-empty lines and the total. In
 * mode 1 a final call follows with flag set to true, so a subclass can tell the end of input apart
 * from an ordinary line.
 */
package com.product.test.thirdparty;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract  class LargeTextUtil {
	private String encoding = "GBK";
	private File file;
	/**
	 * executeRead sets this only before the closing call in mode 1 and never clears it.
	 */
	protected boolean flag;
	/**
	 * executeRead adds to this without resetting it first, so the value returned by a repeated
	 * call includes earlier counts.
	 */
	protected int rowTotal = 0;
	
	private int mode = 0;
	
	public LargeTextUtil(File file) {
		this.file = file;
	}	
	public LargeTextUtil(File file, int mode) {
		this.file=file;
		this.mode=mode;
	}
	
	public int executeRead() throws Exception{
		BufferedReader lineReader = null;
		BufferedReader countReader = null;
		try {
			// A missing path or a directory skips both passes and returns the current rowTotal,
			// which is 0 for a fresh object.
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				try {
					InputStreamReader countStreamReader = new InputStreamReader(
					new FileInputStream(file), encoding); // 考虑到编码格式
					countReader = new BufferedReader(countStreamReader);
					String lineTxt = null;
					int lineCount = 0;
					while ((lineTxt = countReader.readLine()) != null) {
						if(!TextUtils.isEmpty(lineTxt))
						rowTotal++;
					}
					Log.e("============", "total = " + rowTotal);
					InputStreamReader lineStreamReader = new InputStreamReader(new FileInputStream(file), encoding);
					lineReader = new BufferedReader(lineStreamReader);
					while ((lineTxt = lineReader.readLine()) != null) {
						if(!TextUtils.isEmpty(lineTxt)){
							lineCount++;
							concreteProcess(lineTxt,lineCount,rowTotal);
						}
					}
					// lineTxt is null here because the loop ends only at end of file. The closing
					// call therefore passes null as the text, for example (null, 3, 3) after three
					// non-empty lines.
					if(mode==1){
						flag = true;
						concreteProcess(lineTxt,lineCount,rowTotal);
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			return rowTotal;
		} finally {
			if (countReader != null) {
				countReader.close();
			}
			if (lineReader != null) {
				lineReader.close();
			}
		}
	}
	/**               
	 * @目的:具体处理每一行文本数据
	 */
	public abstract boolean concreteProcess(String str, int no, int total) throws Exception;
}
