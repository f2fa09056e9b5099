package server;

/**
 * Endpoints of hospital registering and my registrations.
 */
class RegisteringRoutes extends ApiServer.Module {

	RegisteringRoutes(ApiServer server) {
		super(server);
	}
}
