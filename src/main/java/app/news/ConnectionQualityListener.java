/*
 * Quality callback tied to a NewsRepository: when the reported connection quality is POOR it shows
 * a long toast through the repository's context, and it ignores every other level.
 */
package app.news;

import android.widget.Toast;

import callback.QualityChangeListener;

import network.ConnectionQuality;

public final class ConnectionQualityListener implements QualityChangeListener {

    public final NewsRepository owner;

    public ConnectionQualityListener(NewsRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onQualityChanged(ConnectionQuality quality) {
        if (quality == ConnectionQuality.POOR) {
            Toast.makeText(owner.context, "Sedang menghubungkan... Koneksi internet kurang stabil.", Toast.LENGTH_LONG).show();
        }
    }
}
