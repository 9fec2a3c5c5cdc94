package cn.uc.paysdk.core.result2;

/**
 * An Alipay result string ("resultStatus={9000};memo={...};result={...}") and its status code,
 * one of PayResultCodes; "" when the string has none.
 */
public class PayResult{
	public String statusCode = "";

	public PayResult(String rawResult) {
		if (rawResult != null) {
			for (String part : rawResult.split(";")) {
				if (part.startsWith("resultStatus={") && part.endsWith("}")) {
					statusCode = part.substring("resultStatus={".length(), part.length() - 1);
				}
			}
		}
	}
}
