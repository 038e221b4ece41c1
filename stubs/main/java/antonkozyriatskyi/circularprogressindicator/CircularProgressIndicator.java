// Stand-in for CircularProgressIndicator (com.github.antonKozyriatskyi:CircularProgressIndicator, not served by
// any registry): a View with only the members the app calls. It keeps what it is given and hands it back through
// getters; the progress text is formatted through the adapter. No drawing.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {

    /** Formats the progress shown in the middle of the circle. */
    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private ProgressTextAdapter progressTextAdapter;
    private double progress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTextAdapter(ProgressTextAdapter progressTextAdapter) {
        this.progressTextAdapter = progressTextAdapter;
    }

    public void setAnimationEnabled(boolean enabled) {
    }

    public void setMaxProgress(double maxProgress) {
    }

    public void setCurrentProgress(double currentProgress) {
        this.progress = currentProgress;
    }

    /** The text the indicator shows: the adapter's text for the current progress. */
    public String getProgressText() {
        return progressTextAdapter.formatText(progress);
    }
}
