package server;

/**
 * Endpoints of blood pressure.
 */
class BloodPressureRoutes extends ApiServer.Module {

	BloodPressureRoutes(ApiServer server) {
		super(server);
	}
}
