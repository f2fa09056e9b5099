package server;

/**
 * Endpoints of sports, sleep and the step counter.
 */
class SportsRoutes extends ApiServer.Module {

	SportsRoutes(ApiServer server) {
		super(server);
	}
}
