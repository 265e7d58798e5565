// Stand-in for the platform class atg.servlet.security.UserLoginManager: the application's
// login manager, only held by reference here.
package atg.servlet.security;

public class UserLoginManager {
}
