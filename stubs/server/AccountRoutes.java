package server;

/**
 * Endpoints of login, registration, profile, password and third-party sign-in.
 */
class AccountRoutes extends ApiServer.Module {

	AccountRoutes(ApiServer server) {
		super(server);
		server.route("v1/user/loginout", true, req -> {
			server.tokens.remove(req.account.token);
			req.account.token = null;
			return ApiServer.statusData(1);
		});
	}
}
