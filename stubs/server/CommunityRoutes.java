package server;

/**
 * Endpoints of the discover tab, community, news and love apartment.
 */
class CommunityRoutes extends ApiServer.Module {

	CommunityRoutes(ApiServer server) {
		super(server);
	}
}
