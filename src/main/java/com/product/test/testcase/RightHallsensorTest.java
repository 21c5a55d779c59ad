/*
 * Right-side cover test: supplies its display name and an instruction text that embeds mTimeout.
 */
package com.product.test.testcase;

public class RightHallsensorTest extends CoverTestActivity {
    
    @Override
    public String getName() {
        return "RightHallsensor"; 
    }
    
    @Override
    protected String getTestinfo() {
        return "请在"+mTimeout+"秒将磁铁放在右边的 hallsensor 上面,屏幕将会关闭,听到响声之后拿开磁铁，测试完毕";
    }

}
