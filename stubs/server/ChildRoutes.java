package server;

/**
 * Endpoints of child care.
 */
class ChildRoutes extends ApiServer.Module {

	ChildRoutes(ApiServer server) {
		super(server);
	}
}
