package server;

/**
 * Endpoints of my center, messages and payment.
 */
class MyCenterRoutes extends ApiServer.Module {

	MyCenterRoutes(ApiServer server) {
		super(server);
	}
}
