/*
 * Field-less marker event; BaseActivity's EventBus subscriber opens the login screen on it.
 */
package app.model.holder;

public final class LoginRequiredEvent {
}
