// Part of the stand-in API server (see ApiServer): an item's page, favourites, publishing and one's own items.
package apiserver;

class ProductApi {

	static void register(final ApiServer s) {
	}
}
