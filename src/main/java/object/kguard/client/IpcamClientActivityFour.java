package object.kguard.client;

/**
 * The screen the home button opens; it has no content of its own.
 */
public class IpcamClientActivityFour extends BaseActivity {
}
