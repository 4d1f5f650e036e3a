/*
 * Checks what a payment reports to the script through nativePayCallBack: the product id once
 * PayService answers paid, and an empty product otherwise.
 */
package org.cocos2dx.javascript;

import org.junit.After;
import org.junit.Test;

import pay.PayService;

public class PayTest extends AppTest
{
	@After
	public void unpaid()
	{
		// PayService keeps this flag in a static field, so it is cleared after each test to keep a
		// paid result from reaching the next one.
		PayService.setPaid(false);
	}

	@Test
	public void unpaidReportsNoProduct() throws Exception
	{
		AppHelper.payMoney("gold_100", "order-1", "token", "wx");
		awaitScript("cc.JavaNativeCallBack.nativePayCallBack(\"\",\"b3JkZXItMQ==\")");
	}

	@Test
	public void paidReportsTheProduct() throws Exception
	{
		PayService.setPaid(true);
		AppHelper.payMoney("gold_100", "order-1", "token", "wx");
		awaitScript("cc.JavaNativeCallBack.nativePayCallBack(\"gold_100\",\"b3JkZXItMQ==\")");
	}
}
