package server;

/**
 * Endpoints of slimming.
 */
class SlimmingRoutes extends ApiServer.Module {

	SlimmingRoutes(ApiServer server) {
		super(server);
	}
}
