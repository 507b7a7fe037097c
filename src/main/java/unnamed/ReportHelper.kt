/*
 * Builds a failed-station report and hands it to MailUtils.sendEmail. The subject is the report
 * button's text, a colon and the station name. The body names the station, then the app name and
 * its version.
 */
package unnamed

import android.content.Context
import com.galmenix.fm.R

/**
 * Reports a station that failed to play to the station team by e-mail.
 */
class ReportHelper {
    companion object {
        private const val TO = "support@station.example"

        /**
         * Opens the mail app with a report naming the station and the app version.
         */
        fun reportRadio(ctx: Context, radioName: String?) {
            // A null name becomes title_unknown. Any failure reading the package info leaves the
            // version blank instead of stopping the report.
            val name = radioName ?: ctx.getString(R.string.title_unknown)
            val version = try {
                ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
            } catch (e: Exception) {
                ""
            }
            val body = "Radio: $name\nApp: ${ctx.getString(R.string.app_name)} $version\n"
            MailUtils.sendEmail(ctx, TO, ctx.getString(R.string.report_radio_button) + ": " + name, body)
        }
    }
}
