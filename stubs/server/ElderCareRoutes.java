package server;

/**
 * Endpoints of elder care.
 */
class ElderCareRoutes extends ApiServer.Module {

	ElderCareRoutes(ApiServer server) {
		super(server);
	}
}
