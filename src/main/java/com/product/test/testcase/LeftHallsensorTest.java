/*
 * Left hall-sensor variant of the cover test, supplying only its name and an operator prompt that
 * includes mTimeout.
 */
package com.product.test.testcase;

/**
 * hall sensor 测试,使用CoverTestActivity继承
 *
 */
public class LeftHallsensorTest extends CoverTestActivity {


	@Override
	public String getName() {
		return "LeftHallsensor";
	}

	@Override
	protected String getTestinfo() {
		return "请在"+mTimeout+"秒将磁铁放在左边的 hallsensor 上面,屏幕将会关闭,听到响声之后拿开磁铁，测试完毕";
	}

}
