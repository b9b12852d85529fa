/*
 * Plays one sound at a time from a fixed set of Mobile Media API players created in the
 * constructor: slots 0–3 and 5–10 come from WAV files and 11–25 from MIDI files, and slot 4 is
 * never filled. play stops the current sound, picks the slot, sets its loop count and starts it
 * through run on a new thread, so the caller does not wait on start. currentPlayer is shared
 * between play, stop and that thread. While soundEnabled is false, play does nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

    /**
     * Indexed by slot number. A slot stays null when its file is missing, or when an earlier
     * player creation threw, because one exception ends the whole constructor.
     */
    private Player[] players = new Player[26];
    private Player currentPlayer;
    /**
     * Starts false, so no sound plays until a caller sets it.
     */
    public boolean soundEnabled;
    
   public SoundPlayer() {      
        try {
            InputStream inputStream; 
            // Players are only created here; starting one later realizes and prefetches it.
            if ((inputStream = getClass().getResourceAsStream("/0/000.wav")) != null) {
                this.players[0] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/001.wav")) != null) {
                this.players[1] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/002.wav")) != null) {
                this.players[2] = Manager.createPlayer(inputStream, "audio/x-wav");
            }  
            if ((inputStream = getClass().getResourceAsStream("/0/003.wav")) != null) {
                this.players[3] = Manager.createPlayer(inputStream, "audio/x-wav");
            }          
            if ((inputStream = getClass().getResourceAsStream("/0/005.wav")) != null) {
                this.players[5] = Manager.createPlayer(inputStream, "audio/x-wav");
            } 
            if ((inputStream = getClass().getResourceAsStream("/0/006.wav")) != null) {
                this.players[6] = Manager.createPlayer(inputStream, "audio/x-wav");
            } 
            if ((inputStream = getClass().getResourceAsStream("/0/007.wav")) != null) {
                this.players[7] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/008.wav")) != null) {
                this.players[8] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/009.wav")) != null) {
                this.players[9] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/010.wav")) != null) {
                this.players[10] = Manager.createPlayer(inputStream, "audio/x-wav");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/11.mid")) != null) {
                this.players[11] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/12.mid")) != null) {
                this.players[12] = Manager.createPlayer(inputStream, "audio/midi");
            }   
            if ((inputStream = getClass().getResourceAsStream("/0/13.mid")) != null) {
                this.players[13] = Manager.createPlayer(inputStream, "audio/midi");
            } 
            if ((inputStream = getClass().getResourceAsStream("/0/14.mid")) != null) {
                this.players[14] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/15.mid")) != null) {
                this.players[15] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/16.mid")) != null) {
                this.players[16] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/17.mid")) != null) {
                this.players[17] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/18.mid")) != null) {
                this.players[18] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/19.mid")) != null) {
                this.players[19] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/20.mid")) != null) {
                this.players[20] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/21.mid")) != null) {
                this.players[21] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/22.mid")) != null) {
                this.players[22] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/23.mid")) != null) {
                this.players[23] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/24.mid")) != null) {
                this.players[24] = Manager.createPlayer(inputStream, "audio/midi");
            }
            if ((inputStream = getClass().getResourceAsStream("/0/25.mid")) != null) {
                this.players[25] = Manager.createPlayer(inputStream, "audio/midi");
            }
        } catch (Exception e) {

        }
    }
    /**
     * Stop errors are ignored and the reference is cleared either way, so calling stop again does
     * nothing.
     */
    public final void stop() {
        try {
            if (this.currentPlayer != null) {
                this.currentPlayer.stop();
            }
        } catch (Exception ex) {
        }
        this.currentPlayer = null;
    }
    public final void play(int slot, boolean loop) {
        if (soundEnabled) {
        // Keeps to a single active player by halting the previous one first.
        if (this.currentPlayer != null) { this.stop(); }
        try {
            // A null slot makes setLoopCount throw, and an index of 26 or more throws before this
            // assignment. Both are ignored, and the later start in run then fails silently.
            this.currentPlayer = this.players[slot];           
            // -1 repeats without end; 1 plays once.
            this.currentPlayer.setLoopCount(loop? -1 : 1);
        } catch (Exception ex) {
        }
        // Starting on a separate thread lets play return without waiting for the player to load.
        Thread thread = new Thread(this);
        thread.start();
        }
    }
    /**
     * Reads currentPlayer when the thread runs, not when play was called.
     */
    public final void run() {
        try {
            this.currentPlayer.start();
        } catch (Exception ex) {
        }
    }
}
