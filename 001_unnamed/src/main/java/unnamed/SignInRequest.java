package unnamed;

/**
 * A sign-in request handed to NokiaAccountConnection.signIn.
 */
public class SignInRequest {
    public SignInRequest() {
    }
}
