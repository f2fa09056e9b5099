package server;

/**
 * Endpoints of doctor consultation.
 */
class ConsultRoutes extends ApiServer.Module {

	ConsultRoutes(ApiServer server) {
		super(server);
	}
}
