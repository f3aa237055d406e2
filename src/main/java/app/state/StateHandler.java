package app.state;

/**
 * The account helper that AppNavigator keeps; it holds no state yet.
 */
public class StateHandler {
}
