// Stand-in for the payment service (billing is not rebuilt): every payment answers unpaid unless a test calls setPaid.
package pay;

public class PayService
{
	private static boolean	sPaid	= false;

	public static void setPaid(boolean paid)
	{
		sPaid = paid;
	}

	public static boolean pay(String productid, String orderid, String tokenid, String paytype)
	{
		return sPaid;
	}
}
