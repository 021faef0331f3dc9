// Part of the stand-in API server (see ApiServer): demands and the items offered for them.
package apiserver;

class DemandApi {

	static void register(final ApiServer s) {
	}
}
