/*
 * Logs in with the user name and password from the arguments, trial-only when a third argument is
 * "trial", then logs out, printing each result, the last error and every reported error.
 */
import com.torrerio.data.CloudLicense;
import com.torrerio.data.CloudLicenseError;

/**
 * 示例：申请云许可后释放。参数：用户名 密码 [trial]
 */
public class CloudLicenseExample {
	public static void main(String[] args) {
		boolean isTrialOnly = args.length > 2 && args[2].equals("trial");
		CloudLicenseError.addCloudLicenseErrorOccurredListener(message -> System.out.println("error: " + message));
		// Needs at least two arguments; with fewer, reading args[0] or args[1] throws here, after
		// the listener is already added.
		System.out.println("login: " + CloudLicense.login(args[0], args[1], isTrialOnly));
		System.out.println("last error: " + CloudLicenseError.getLastError());
		System.out.println("logout: " + CloudLicense.logout(args[0], args[1]));
		System.out.println("last error: " + CloudLicenseError.getLastError());
	}
}
