package app.core.data.settings;

/**
 * An admin password change as typed: the old password, the new one and its confirmation.
 */
public class PasswordChangeEvent {
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public PasswordChangeEvent(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * True when no field is empty and the confirmation equals the new password.
     */
    public boolean isConfirmed() {
        return !oldPassword.isEmpty() && !newPassword.isEmpty() && newPassword.equals(confirmPassword);
    }
}
