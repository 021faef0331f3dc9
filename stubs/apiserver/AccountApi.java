// Part of the stand-in API server (see ApiServer): wallet, statement, withdrawal, coupons and addresses.
package apiserver;

class AccountApi {

	static void register(final ApiServer s) {
	}
}
