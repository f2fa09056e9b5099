package server;

/**
 * Endpoints of health tasks, health assessment.
 */
class TaskRoutes extends ApiServer.Module {

	TaskRoutes(ApiServer server) {
		super(server);
	}
}
