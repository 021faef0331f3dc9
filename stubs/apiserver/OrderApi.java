// Part of the stand-in API server (see ApiServer): orders and their states, comments, logistics.
package apiserver;

class OrderApi {

	static void register(final ApiServer s) {
	}
}
