/*
 * Loads the app's sounds into the player's SoundPool. Each returned sound ID is recorded in
 * soundIds, which playSound checks before it plays anything.
 */
package kr.teltevex.mirror;

final class SoundLoader implements Runnable {

    private SoundPlayer player;
    private int loadIndex;

    SoundLoader(SoundPlayer player) {
        this.player = player;
        this.loadIndex = 0;
    }

    @Override
    public final void run() {
        try {
            // Slots 0 to 6 hold fixed effects, and slot 7 takes the first beep of soundResIds. IDs
            // are written one at a time, so if a load throws, the later slots keep -1 and
            // playSound skips them.
            this.player.soundIds[0] = this.player.soundPool.load(this.player.context, R.raw.tick3, 1);
            this.player.soundIds[1] = this.player.soundPool.load(this.player.context, R.raw.tick4, 1);
            this.player.soundIds[2] = this.player.soundPool.load(this.player.context, R.raw.chak, 1);
            this.player.soundIds[3] = this.player.soundPool.load(this.player.context, R.raw.capture, 1);
            this.player.soundIds[4] = this.player.soundPool.load(this.player.context, R.raw.focus_ok, 1);
            this.player.soundIds[5] = this.player.soundPool.load(this.player.context, R.raw.focus_ng, 1);
            this.player.soundIds[6] = this.player.soundPool.load(this.player.context, R.raw.reset, 1);
            this.player.soundIds[7] = this.player.soundPool.load(this.player.context, this.player.soundResIds[0], 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
