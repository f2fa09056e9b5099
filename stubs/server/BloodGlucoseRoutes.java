package server;

/**
 * Endpoints of blood glucose.
 */
class BloodGlucoseRoutes extends ApiServer.Module {

	BloodGlucoseRoutes(ApiServer server) {
		super(server);
	}
}
