/* Part of the backend stand-in: each area of the app registers its endpoints here. */
package standin;

class Areas {
	static void register(StandInServer s) {
		StartApi.register(s);
		UserApi.register(s);
		TaxpayerApi.register(s);
		DeclareApi.register(s);
		CheckService.register(s);
		InvoiceApi.register(s);
		WalletApi.register(s);
		InvoiceOpenApi.register(s);
		AwardApi.register(s);
		MapApi.register(s);
		MessageApi.register(s);
		TaxchatApi.register(s);
		ChatApi.register(s);
		HelperApi.register(s);
	}
}
