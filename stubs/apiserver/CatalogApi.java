// Part of the stand-in API server (see ApiServer): home page, categories, item lists, demand list and regions.
package apiserver;

class CatalogApi {

	static void register(final ApiServer s) {
	}
}
