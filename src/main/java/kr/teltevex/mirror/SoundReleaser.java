/*
 * Stops the last played stream, if one was recorded, and then releases the player's SoundPool. Any
 * exception is logged rather than thrown on this thread.
 */
package kr.teltevex.mirror;

final class SoundReleaser implements Runnable {

    private SoundPlayer player;

    SoundReleaser(SoundPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            if (this.player.soundPool != null) {
                if (this.player.lastStreamId != 0) {
                    this.player.soundPool.stop(this.player.lastStreamId);
                }
                this.player.soundPool.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
