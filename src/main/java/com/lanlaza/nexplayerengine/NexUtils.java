/*
 * Turns the player's numeric codes into readable labels, hashes byte arrays into hex strings,
 * picks the current stream and track out of content information, and writes that information to
 * the Android log. Every label and message prefix comes from the strings table. The static
 * initializer fills that table once, running each encoded entry through toXorChars and then
 * xorDecode, from slot 0 to slot 111, and then sets TAG. The lookup methods read fixed slots of
 * that table, so the initializer and every method below share one slot order. The logging methods
 * nest: content information logs each stream, and each stream logs each of its tracks.
 */
package com.lanlaza.nexplayerengine;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;

public class NexUtils {
   /**
    * Log tag used by every Log call here. It is assigned only after all 112 table slots are
    * filled, at the end of the static initializer. It is public and not final, so other code can
    * reassign it, and later log lines then carry the new tag.
    */
   public static String TAG;
   /**
    * Holds 112 entries at fixed positions that each method below indexes directly, so moving an
    * entry changes the label for every caller that reads that slot.
    */
   private static final String[] strings = new String[112];

   static {
      // Runs a state machine. The state names which case runs next, and index names the slot that
      // case fills. Each case stores the decoded text before it sets the next state and slot.
      String encoded = "";
      // Starting at -1 sends the first pass to the default branch, which fills slot 0.
      int state = -1;
      String[] target = strings;
      int index = 0;

      // The label lets the final case leave the outer loop directly, because a plain break would
      // only leave the switch.
      decode:
      while(true) {
         // Decoding happens at the top of each pass, so the text a case writes is the one prepared
         // by the previous pass.
         String decoded = xorDecode(toXorChars(encoded));
         switch(state) {
         case 0:
            target[index] = decoded;
            index = 2;
            target = strings;
            encoded = "";
            state = 1;
            break;
         case 1:
            target[index] = decoded;
            index = 3;
            target = strings;
            encoded = "";
            state = 2;
            break;
         case 2:
            target[index] = decoded;
            index = 4;
            target = strings;
            encoded = "";
            state = 3;
            break;
         case 3:
            target[index] = decoded;
            index = 5;
            target = strings;
            encoded = "";
            state = 4;
            break;
         case 4:
            target[index] = decoded;
            index = 6;
            encoded = "";
            state = 5;
            target = strings;
            break;
         case 5:
            target[index] = decoded;
            index = 7;
            encoded = "";
            state = 6;
            target = strings;
            break;
         case 6:
            target[index] = decoded;
            index = 8;
            encoded = "";
            state = 7;
            target = strings;
            break;
         case 7:
            target[index] = decoded;
            index = 9;
            encoded = "";
            state = 8;
            target = strings;
            break;
         case 8:
            target[index] = decoded;
            index = 10;
            encoded = "";
            state = 9;
            target = strings;
            break;
         case 9:
            target[index] = decoded;
            index = 11;
            encoded = "";
            state = 10;
            target = strings;
            break;
         case 10:
            target[index] = decoded;
            index = 12;
            encoded = "";
            state = 11;
            target = strings;
            break;
         case 11:
            target[index] = decoded;
            index = 13;
            encoded = "";
            state = 12;
            target = strings;
            break;
         case 12:
            target[index] = decoded;
            index = 14;
            encoded = "";
            state = 13;
            target = strings;
            break;
         case 13:
            target[index] = decoded;
            index = 15;
            encoded = "";
            state = 14;
            target = strings;
            break;
         case 14:
            target[index] = decoded;
            index = 16;
            encoded = "";
            state = 15;
            target = strings;
            break;
         case 15:
            target[index] = decoded;
            index = 17;
            encoded = "";
            state = 16;
            target = strings;
            break;
         case 16:
            target[index] = decoded;
            index = 18;
            encoded = "";
            state = 17;
            target = strings;
            break;
         case 17:
            target[index] = decoded;
            index = 19;
            encoded = "";
            state = 18;
            target = strings;
            break;
         case 18:
            target[index] = decoded;
            index = 20;
            encoded = "";
            state = 19;
            target = strings;
            break;
         case 19:
            target[index] = decoded;
            index = 21;
            encoded = "";
            state = 20;
            target = strings;
            break;
         case 20:
            target[index] = decoded;
            index = 22;
            encoded = "";
            state = 21;
            target = strings;
            break;
         case 21:
            target[index] = decoded;
            index = 23;
            encoded = "";
            state = 22;
            target = strings;
            break;
         case 22:
            target[index] = decoded;
            index = 24;
            encoded = "";
            state = 23;
            target = strings;
            break;
         case 23:
            target[index] = decoded;
            index = 25;
            encoded = "";
            state = 24;
            target = strings;
            break;
         case 24:
            target[index] = decoded;
            index = 26;
            encoded = "";
            state = 25;
            target = strings;
            break;
         case 25:
            target[index] = decoded;
            index = 27;
            encoded = "";
            state = 26;
            target = strings;
            break;
         case 26:
            target[index] = decoded;
            index = 28;
            encoded = "";
            state = 27;
            target = strings;
            break;
         case 27:
            target[index] = decoded;
            index = 29;
            target = strings;
            encoded = "";
            state = 28;
            break;
         case 28:
            target[index] = decoded;
            index = 30;
            encoded = "";
            state = 29;
            target = strings;
            break;
         case 29:
            target[index] = decoded;
            index = 31;
            target = strings;
            encoded = "";
            state = 30;
            break;
         case 30:
            target[index] = decoded;
            index = 32;
            encoded = "";
            state = 31;
            target = strings;
            break;
         case 31:
            target[index] = decoded;
            index = 33;
            target = strings;
            encoded = "";
            state = 32;
            break;
         case 32:
            target[index] = decoded;
            index = 34;
            encoded = "";
            state = 33;
            target = strings;
            break;
         case 33:
            target[index] = decoded;
            index = 35;
            target = strings;
            encoded = "";
            state = 34;
            break;
         case 34:
            target[index] = decoded;
            index = 36;
            target = strings;
            encoded = "";
            state = 35;
            break;
         case 35:
            target[index] = decoded;
            index = 37;
            target = strings;
            encoded = "";
            state = 36;
            break;
         case 36:
            target[index] = decoded;
            index = 38;
            target = strings;
            encoded = "";
            state = 37;
            break;
         case 37:
            target[index] = decoded;
            index = 39;
            target = strings;
            encoded = "";
            state = 38;
            break;
         case 38:
            target[index] = decoded;
            index = 40;
            target = strings;
            encoded = "";
            state = 39;
            break;
         case 39:
            target[index] = decoded;
            index = 41;
            target = strings;
            encoded = "";
            state = 40;
            break;
         case 40:
            target[index] = decoded;
            index = 42;
            target = strings;
            encoded = "";
            state = 41;
            break;
         case 41:
            target[index] = decoded;
            index = 43;
            target = strings;
            encoded = "";
            state = 42;
            break;
         case 42:
            target[index] = decoded;
            index = 44;
            target = strings;
            encoded = "";
            state = 43;
            break;
         case 43:
            target[index] = decoded;
            index = 45;
            target = strings;
            encoded = "";
            state = 44;
            break;
         case 44:
            target[index] = decoded;
            index = 46;
            target = strings;
            encoded = "";
            state = 45;
            break;
         case 45:
            target[index] = decoded;
            index = 47;
            target = strings;
            encoded = "";
            state = 46;
            break;
         case 46:
            target[index] = decoded;
            index = 48;
            encoded = "";
            state = 47;
            target = strings;
            break;
         case 47:
            target[index] = decoded;
            index = 49;
            target = strings;
            encoded = "";
            state = 48;
            break;
         case 48:
            target[index] = decoded;
            index = 50;
            encoded = "";
            state = 49;
            target = strings;
            break;
         case 49:
            target[index] = decoded;
            index = 51;
            encoded = "";
            state = 50;
            target = strings;
            break;
         case 50:
            target[index] = decoded;
            index = 52;
            encoded = "";
            state = 51;
            target = strings;
            break;
         case 51:
            target[index] = decoded;
            index = 53;
            encoded = "";
            state = 52;
            target = strings;
            break;
         case 52:
            target[index] = decoded;
            index = 54;
            encoded = "";
            state = 53;
            target = strings;
            break;
         case 53:
            target[index] = decoded;
            index = 55;
            encoded = "";
            state = 54;
            target = strings;
            break;
         case 54:
            target[index] = decoded;
            index = 56;
            encoded = "";
            state = 55;
            target = strings;
            break;
         case 55:
            target[index] = decoded;
            index = 57;
            target = strings;
            encoded = "";
            state = 56;
            break;
         case 56:
            target[index] = decoded;
            index = 58;
            encoded = "";
            state = 57;
            target = strings;
            break;
         case 57:
            target[index] = decoded;
            index = 59;
            encoded = "";
            state = 58;
            target = strings;
            break;
         case 58:
            target[index] = decoded;
            index = 60;
            encoded = "";
            state = 59;
            target = strings;
            break;
         case 59:
            target[index] = decoded;
            index = 61;
            target = strings;
            encoded = "";
            state = 60;
            break;
         case 60:
            target[index] = decoded;
            index = 62;
            target = strings;
            encoded = "";
            state = 61;
            break;
         case 61:
            target[index] = decoded;
            index = 63;
            encoded = "";
            state = 62;
            target = strings;
            break;
         case 62:
            target[index] = decoded;
            index = 64;
            encoded = "";
            state = 63;
            target = strings;
            break;
         case 63:
            target[index] = decoded;
            index = 65;
            encoded = "";
            state = 64;
            target = strings;
            break;
         case 64:
            target[index] = decoded;
            index = 66;
            encoded = "";
            state = 65;
            target = strings;
            break;
         case 65:
            target[index] = decoded;
            index = 67;
            encoded = "";
            state = 66;
            target = strings;
            break;
         case 66:
            target[index] = decoded;
            index = 68;
            encoded = "";
            state = 67;
            target = strings;
            break;
         case 67:
            target[index] = decoded;
            index = 69;
            encoded = "";
            state = 68;
            target = strings;
            break;
         case 68:
            target[index] = decoded;
            index = 70;
            encoded = "";
            state = 69;
            target = strings;
            break;
         case 69:
            target[index] = decoded;
            index = 71;
            encoded = "";
            state = 70;
            target = strings;
            break;
         case 70:
            target[index] = decoded;
            index = 72;
            encoded = "";
            state = 71;
            target = strings;
            break;
         case 71:
            target[index] = decoded;
            index = 73;
            target = strings;
            encoded = "";
            state = 72;
            break;
         case 72:
            target[index] = decoded;
            index = 74;
            encoded = "";
            state = 73;
            target = strings;
            break;
         case 73:
            target[index] = decoded;
            index = 75;
            target = strings;
            encoded = "";
            state = 74;
            break;
         case 74:
            target[index] = decoded;
            index = 76;
            target = strings;
            encoded = "";
            state = 75;
            break;
         case 75:
            target[index] = decoded;
            index = 77;
            encoded = "";
            state = 76;
            target = strings;
            break;
         case 76:
            target[index] = decoded;
            index = 78;
            target = strings;
            encoded = "";
            state = 77;
            break;
         case 77:
            target[index] = decoded;
            index = 79;
            target = strings;
            encoded = "";
            state = 78;
            break;
         case 78:
            target[index] = decoded;
            index = 80;
            target = strings;
            encoded = "";
            state = 79;
            break;
         case 79:
            target[index] = decoded;
            index = 81;
            target = strings;
            encoded = "";
            state = 80;
            break;
         case 80:
            target[index] = decoded;
            index = 82;
            target = strings;
            encoded = "";
            state = 81;
            break;
         case 81:
            target[index] = decoded;
            index = 83;
            target = strings;
            encoded = "";
            state = 82;
            break;
         case 82:
            target[index] = decoded;
            index = 84;
            target = strings;
            encoded = "";
            state = 83;
            break;
         case 83:
            target[index] = decoded;
            index = 85;
            target = strings;
            encoded = "";
            state = 84;
            break;
         case 84:
            target[index] = decoded;
            index = 86;
            target = strings;
            encoded = "";
            state = 85;
            break;
         case 85:
            target[index] = decoded;
            index = 87;
            target = strings;
            encoded = "";
            state = 86;
            break;
         case 86:
            target[index] = decoded;
            index = 88;
            target = strings;
            encoded = "";
            state = 87;
            break;
         case 87:
            target[index] = decoded;
            index = 89;
            target = strings;
            encoded = "";
            state = 88;
            break;
         case 88:
            target[index] = decoded;
            index = 90;
            target = strings;
            encoded = "";
            state = 89;
            break;
         case 89:
            target[index] = decoded;
            index = 91;
            target = strings;
            encoded = "";
            state = 90;
            break;
         case 90:
            target[index] = decoded;
            index = 92;
            target = strings;
            encoded = "";
            state = 91;
            break;
         case 91:
            target[index] = decoded;
            index = 93;
            target = strings;
            encoded = "";
            state = 92;
            break;
         case 92:
            target[index] = decoded;
            index = 94;
            encoded = "";
            state = 93;
            target = strings;
            break;
         case 93:
            target[index] = decoded;
            index = 95;
            target = strings;
            encoded = "";
            state = 94;
            break;
         case 94:
            target[index] = decoded;
            index = 96;
            encoded = "";
            state = 95;
            target = strings;
            break;
         case 95:
            target[index] = decoded;
            index = 97;
            encoded = "";
            state = 96;
            target = strings;
            break;
         case 96:
            target[index] = decoded;
            index = 98;
            target = strings;
            encoded = "";
            state = 97;
            break;
         case 97:
            target[index] = decoded;
            index = 99;
            target = strings;
            encoded = "";
            state = 98;
            break;
         case 98:
            target[index] = decoded;
            index = 100;
            target = strings;
            encoded = "";
            state = 99;
            break;
         case 99:
            target[index] = decoded;
            index = 101;
            target = strings;
            encoded = "";
            state = 100;
            break;
         case 100:
            target[index] = decoded;
            index = 102;
            target = strings;
            encoded = "";
            state = 101;
            break;
         case 101:
            target[index] = decoded;
            index = 103;
            target = strings;
            encoded = "";
            state = 102;
            break;
         case 102:
            target[index] = decoded;
            index = 104;
            target = strings;
            encoded = "";
            state = 103;
            break;
         case 103:
            target[index] = decoded;
            index = 105;
            encoded = "";
            state = 104;
            target = strings;
            break;
         case 104:
            target[index] = decoded;
            index = 106;
            target = strings;
            encoded = "";
            state = 105;
            break;
         case 105:
            target[index] = decoded;
            index = 107;
            target = strings;
            encoded = "";
            state = 106;
            break;
         case 106:
            target[index] = decoded;
            index = 108;
            target = strings;
            encoded = "";
            state = 107;
            break;
         case 107:
            target[index] = decoded;
            index = 109;
            target = strings;
            encoded = "";
            state = 108;
            break;
         case 108:
            target[index] = decoded;
            index = 110;
            target = strings;
            encoded = "";
            state = 109;
            break;
         case 109:
            target[index] = decoded;
            encoded = "";
            state = 110;
            index = 111;
            target = strings;
            break;
         // The final state fills slot 111, the last of the 112 slots.
         case 110:
            target[index] = decoded;
            // TAG goes through the same toXorChars then xorDecode steps as the table entries.
            // Breaking to the label ends the initializer with every slot filled.
            TAG = xorDecode(toXorChars(""));
            break decode;
         // Runs on the first pass only. It writes slot 0 and moves to state 0, which fills slot 1.
         // From there each case k fills slot k+1, so state 109 fills slot 110 and state 110 fills
         // slot 111.
         default:
            target[index] = decoded;
            index = 1;
            encoded = "";
            state = 0;
            target = strings;
         }
      }
   }

   // Applies the single-character key to one-character strings before xorDecode runs.
   private static char[] toXorChars(String encoded) {
      // Works on the new array that toCharArray returns, so the input string itself is not
      // altered.
      char[] chars = encoded.toCharArray();
      int length;

      do {
         length = chars.length;
         // Arrays of two or more characters pass through unchanged and are altered only by the
         // later xorDecode step.
         if(length >= 2) {
            return chars;
         }
      } while(length == 0);

      // A one-character array gets an extra XOR with 0x6f (111) here, and xorDecode then XORs the
      // same character with 101. The net change for such a string is therefore 111 ^ 101 = 10.
      chars[0] ^= 0x6f;
      return chars;
   }

   // XORs each character with a five-value rolling key and interns the result.
   private static String xorDecode(char[] chars) {
      int length = chars.length;
      int position = 0;
      // With position starting at 0, this test holds for every length, so the loop body always
      // runs at least once.
      if(length <= 1 || length > position) {
         do {
            char[] original = chars;
            // keyIndex follows the character position, so the key depends only on where a
            // character sits, not on its value.
            int keyIndex = position;

            while(true) {
               char c = chars[position];
               int key;
               // The key cycles through five values: positions 0 to 4 use 101, 67, 93, 63 and 111,
               // then the cycle repeats. For example, position 7 uses 7 % 5 = 2, giving key 93,
               // and position 10 wraps back to key 101.
               switch(keyIndex % 5) {
               case 0:
                  key = 101;
                  break;
               case 1:
                  key = 67;
                  break;
               case 2:
                  key = 93;
                  break;
               case 3:
                  key = 63;
                  break;
               default:
                  key = 111;
               }

               // The XOR changes the array in place, and applying the same key again restores the
               // input, because x ^ k ^ k == x.
               chars[position] = (char)(key ^ c);
               position = keyIndex + 1;
               // For any non-empty array this leaves the inner loop after one character. The outer
               // do-while then advances one position per pass until position reaches length.
               if(length != 0) {
                  break;
               }

               chars = original;
               keyIndex = position;
               position = length;
            }

            chars = original;
         } while(length > position);
      }

      // Interning makes equal results share one instance, though callers still compare them with
      // equals.
      return new String(chars).intern();
   }

   /**
    * Maps a mode label back to its code: slot 54 gives 2, slot 53 gives 32, slot 52 gives 16, and
    * anything else gives 0. A null mode also gives 0, because equals is called on the table entry
    * and returns false for null. This reverses resolveRendererMode for 2, 16 and 32. The slot 102
    * label that resolveRendererMode returns for 64 is not matched here and yields 0.
    */
   public static int resolveRendererModeFromString(String mode) {
      int value;
      if(!strings[54].equals(mode) && !strings[54].equals(mode)) {
         if(strings[53].equals(mode)) {
            value = 32;
         } else if(strings[52].equals(mode)) {
            value = 16;
         } else {
            value = 0;
         }
      } else {
         value = 2;
      }

      return value;
   }

   /**
    * Renders bytes as lowercase hex, two characters per byte, in input order, and an empty array
    * gives an empty string. NexLog.controlFlag is read once on entry and decides which loop path
    * runs.
    */
   public static String hex(byte[] bytes) {
      boolean flag = NexLog.controlFlag;
      StringBuffer buffer = new StringBuffer();
      int length = bytes.length;
      int position = 0;
      String digits;

      while(position < length) {
         // Masking with 0xff turns the signed byte into 0..255, so byte -1 gives "ff" rather than
         // "ffffffff".
         digits = Integer.toHexString(bytes[position] & 0xff);
         if(flag) {
            return digits;
         }

         while(true) {
            // toHexString drops leading zeros, so values under 16 arrive as one digit; byte 10,
            // for example, gives "a". After padding, the loop checks the length again and then
            // appends "0a".
            if(digits.length() < 2) {
               // pad single hex digits to two characters
               digits = "0" + digits;
               if(flag) {
                  break;
               }

               if(!flag) {
                  continue;
               }
            }

            buffer.append(digits);
            // The position advances only after the append, so a 16-byte input yields exactly 32
            // characters.
            ++position;
            break;
         }

         if(flag) {
            break;
         }
      }

      digits = buffer.toString();
      return digits;
   }

   /**
    * Hashes the whole input in one update using the algorithm named by slot 55. Each call creates
    * its own MessageDigest, so calls share no digest state. Any exception, including an unknown
    * algorithm name, is rethrown as NexPlayerException carrying only the original message. Because
    * it is thrown without a throws clause, NexPlayerException is unchecked.
    */
   public static byte[] md5Bytes(byte[] bytes) {
      try {
         MessageDigest digest = MessageDigest.getInstance(strings[55]);
         digest.update(bytes);
         return digest.digest();
      } catch (Exception e) {
         throw new NexPlayerException(e.getMessage());
      }
   }

   /**
    * Gives the label for a track's reason code: 1, 2, 3 and 4 read slots 41, 43, 42 and 40. Any
    * other code, such as 0 or 7, comes back as its decimal text, so unknown codes still show up in
    * the log.
    */
   private static String reasonToString(int reason) {
      String result;
      switch(reason) {
      case 1:
         result = strings[41];
         break;
      case 2:
         result = strings[43];
         break;
      case 3:
         result = strings[42];
         break;
      case 4:
         result = strings[40];
         break;
      default:
         result = Integer.toString(reason);
      }

      return result;
   }

   /**
    * Follows the same flow as md5Bytes but uses the algorithm named by slot 111, the last slot the
    * initializer fills. Failures are wrapped the same way.
    */
   public static byte[] sha1Bytes(byte[] bytes) {
      try {
         MessageDigest digest = MessageDigest.getInstance(strings[111]);
         digest.update(bytes);
         return digest.digest();
      } catch (Exception e) {
         throw new NexPlayerException(e.getMessage());
      }
   }

   /**
    * Maps caption encoding codes 0, 1, 2, 3, 16 and 32 to their labels. Unlike most lookups here,
    * any other code returns the fixed label in slot 24 instead of its number, so different unknown
    * codes log identically.
    */
   public static String resolveEncodingType(int encodingType) {
      String result;
      switch(encodingType) {
      case 0:
         result = strings[26];
         break;
      case 1:
         result = strings[25];
         break;
      case 2:
         result = strings[30];
         break;
      case 3:
         result = strings[29];
         break;
      case 16:
         result = strings[28];
         break;
      case 32:
         result = strings[27];
         break;
      default:
         result = strings[24];
      }

      return result;
   }

   /**
    * Finds the track whose mTrackID equals the stream's mCurrTrackID by a linear scan and returns
    * the first match, so with duplicate IDs the earliest one wins. A null track array, or no
    * match, returns null.
    */
   public static NexTrackInformation extractCurrentNexTrackInformation(NexStreamInformation information) {
      boolean flag = NexLog.controlFlag;
      int currentTrackId = information.mCurrTrackID;
      // The current track ID is logged at info level before the search, whether or not a match is
      // found.
      Log.i(TAG, strings[23] + currentTrackId);
      if(information.mArrTrackInformation != null) {
         NexTrackInformation[] tracks = information.mArrTrackInformation;
         int length = tracks.length;
         int position = 0;

         do {
            if(position >= length) {
               break;
            }

            NexTrackInformation track = tracks[position];
            boolean isCurrent = currentTrackId == track.mTrackID;
            // Level 3 is Log.DEBUG. Because logging happens before the match test, the matching
            // track is logged too, but tracks after it are not.
            if(Log.isLoggable(TAG, 3)) {
               logNexTrackInformation(currentTrackId, track);
            }

            if(isCurrent) {
               return track;
            }

            ++position;
         } while(!flag);
      }

      return null;
   }

   /**
    * Looks up the current stream with extractCurrentStreamInformation, then that stream's current
    * track. A null stream returns null without searching any tracks.
    */
   public static NexTrackInformation extractCurrentNexTrackInformation(NexContentInformation information) {
      NexStreamInformation streamInformation = extractCurrentStreamInformation(information);
      NexTrackInformation result;
      if(streamInformation != null) {
         result = extractCurrentNexTrackInformation(streamInformation);
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Uses mCurrVideoStreamID as an array position rather than matching it against each stream's
    * mID; with an ID of 2 and three streams, it returns element 2. A null array, or an ID equal to
    * or past the length, returns null, and in that case the second log line is skipped.
    */
   public static NexStreamInformation extractCurrentStreamInformation(NexContentInformation information) {
      int currentVideoStreamId = information.mCurrVideoStreamID;
      Log.i(TAG, strings[57] + currentVideoStreamId);
      NexStreamInformation result;
      if(information.mArrStreamInformation == null || information.mArrStreamInformation.length <= currentVideoStreamId) {
         result = null;
      } else {
         Log.i(TAG, strings[56]);
         result = information.mArrStreamInformation[currentVideoStreamId];
      }

      return result;
   }

   /**
    * Picks a charset name from the table according to the tag's encoding type and builds the text
    * from the raw bytes. Types 0x10000000, 0x10000010 and 0x20000000 use slot 50; 0x10000020 and
    * 0x10000030 use slot 51; 0x30000010 uses slot 49. Any other type returns null rather than
    * throwing.
    */
   public static String extractString(NexID3TagText text) throws NexPlayerException {
      try {
         String result;
         switch(text.getEncodingType()) {
         case 268435456:
         case 268435472:
         case 536870912:
            // The whole byte array from getTextData is converted, and nothing is trimmed from it
            // here.
            result = new String(text.getTextData(), strings[50]);
            break;
         case 268435488:
         case 268435504:
            result = new String(text.getTextData(), strings[51]);
            break;
         case 805306384:
            result = new String(text.getTextData(), strings[49]);
            break;
         default:
            result = null;
         }

         return result;
      } catch (UnsupportedEncodingException e) {
         throw new NexPlayerException(strings[48] + e.getMessage());
      }
   }

   /**
    * Maps caption text types to labels, and any code outside the ten listed, such as 2, gets slot
    * 88. Type 37 is the one logNexClosedCaption dumps from its TTML buffer.
    */
   public static String resolveTextType(int textType) {
      String result;
      switch(textType) {
      case 1:
         result = strings[96];
         break;
      case 5:
         result = strings[91];
         break;
      case 17:
         result = strings[87];
         break;
      case 18:
         result = strings[94];
         break;
      case 19:
         result = strings[95];
         break;
      case 20:
         result = strings[92];
         break;
      case 21:
         result = strings[90];
         break;
      case 32:
         result = strings[89];
         break;
      case 37:
         result = strings[93];
         break;
      case 48:
         result = strings[86];
         break;
      default:
         result = strings[88];
      }

      return result;
   }

   /**
    * Logs one caption between an opening line from slot 108 and a closing line from slot 109. Its
    * encoding and text type are spelled out by the lookups above, and its indent and row count are
    * logged as numbers.
    */
   public static void logNexClosedCaption(NexClosedCaption caption) {
      Log.d(TAG, strings[108]);
      Log.d(TAG, strings[105] + resolveEncodingType(caption.getEncodingType()));
      Log.d(TAG, strings[104] + resolveTextType(caption.getTextType()));
      Log.d(TAG, strings[103] + caption.getIndent());
      Log.d(TAG, strings[110] + caption.getRows());
      // When NexLog.controlFlag is false, type 37 dumps only the TTML buffer as hex and returns
      // after the closing line. Other types dump getTextData instead.
      if(caption.getTextType() == 37) {
         Log.d(TAG, strings[107] + hex(caption.getTextDataforTTML()));
         if(!NexLog.controlFlag) {
            Log.d(TAG, strings[109]);
            return;
         }
      }

      Log.d(TAG, strings[106] + hex(caption.getTextData()));
      Log.d(TAG, strings[109]);
   }

   /**
    * Logs a summary of the content at debug level, then the current stream IDs and caption
    * languages at info level, then each stream in array order.
    */
   public static void logNexContentInformation(NexContentInformation information) {
      boolean resetValue = false;
      boolean flag = NexLog.controlFlag;
      Log.d(TAG, strings[68]);
      String tag = TAG;
      StringBuilder builder = new StringBuilder(strings[77]);
      String text;
      // Media types 1 and 2 use the same slots 13 and 18 as track types 1 and 2 in
      // logNexTrackInformation, and any other value uses slot 75.
      if(information.mMediaType == 1) {
         text = strings[13];
      } else if(information.mMediaType == 2) {
         text = strings[18];
      } else {
         text = strings[75];
      }

      Log.d(tag, builder.append(text).toString());
      tag = TAG;
      builder = new StringBuilder(strings[80]);
      String count;
      // A null stream array logs slot 69 in place of a count, the same placeholder used below for
      // missing caption languages.
      if(information.mArrStreamInformation != null) {
         count = String.valueOf(information.mArrStreamInformation.length);
      } else {
         count = strings[69];
      }

      Log.d(tag, builder.append(count).toString());
      Log.d(TAG, strings[79] + information.mMediaDuration);
      Log.d(TAG, strings[64] + information.mVideoCodec);
      Log.d(TAG, strings[70] + information.mVideoWidth);
      Log.d(TAG, strings[59] + information.mVideoHeight);
      Log.d(TAG, strings[60] + information.mVideoFrameRate);
      Log.d(TAG, strings[65] + information.mVideoBitRate);
      Log.d(TAG, strings[73] + information.mAudioCodec);
      Log.d(TAG, strings[81] + information.mAudioSamplingRate);
      Log.d(TAG, strings[63] + information.mAudioNumOfChannel);
      Log.d(TAG, strings[76] + information.mAudioBitRate);
      Log.d(TAG, strings[66] + information.mIsSeekable);
      Log.d(TAG, strings[67] + information.mIsPausable);
      tag = TAG;
      builder = new StringBuilder(strings[61]);
      // Only whether an ID3 tag exists is logged, using the slot 11 and 14 pair that
      // logNexTrackInformation also uses to mark the current track.
      if(information.mID3Tag != null) {
         text = strings[11];
      } else {
         text = strings[14];
      }

      Log.d(tag, builder.append(text).toString());
      Log.d(TAG, strings[62]);
      int currentVideoStreamId = information.mCurrVideoStreamID;
      int currentAudioStreamId = information.mCurrAudioStreamID;
      String[] captionLanguages = information.mCaptionLanguages;
      Log.i(TAG, strings[78] + currentVideoStreamId);
      Log.i(TAG, strings[72] + currentAudioStreamId);
      tag = TAG;
      builder = new StringBuilder(strings[58]);
      String languages;
      if(captionLanguages != null) {
         // Arrays.asList provides a readable list form, so two languages print as "[a, b]" rather
         // than as an array identity string.
         Object languageList = Arrays.asList(captionLanguages);
         languages = String.valueOf(languageList);
      } else {
         languages = strings[69];
      }

      Log.i(tag, builder.append(languages).toString());
      // Uses the same bound test as extractCurrentStreamInformation: streams are logged only when
      // the current video ID is below the array length. Otherwise, or when there is no array, the
      // warning from slot 74 is logged.
      if(information.mArrStreamInformation != null && information.mArrStreamInformation.length > currentVideoStreamId) {
         Log.i(TAG, strings[56]);
         Log.i(TAG, strings[71] + currentVideoStreamId);
         int streamIndex = 0;

         while(streamIndex < information.mArrStreamInformation.length) {
            // The current video ID is passed along so each stream can mark itself as current by
            // comparing that ID with its own array position.
            logNexStreamInformation(currentVideoStreamId, streamIndex, information.mArrStreamInformation[streamIndex]);
            ++streamIndex;
            if(flag) {
               return;
            }

            if(flag) {
               NexPlayer.controlFlag = !NexPlayer.controlFlag ? true : resetValue;
               break;
            }
         }

         if(!flag) {
            return;
         }
      }

      Log.w(TAG, strings[74]);
   }

   /**
    * Logs one stream: its mID, its array position, whether that position equals currentStreamId,
    * its optional name and language, then every track it holds.
    */
   public static void logNexStreamInformation(int currentStreamId, int streamIndex, NexStreamInformation information) {
      boolean flag = NexLog.controlFlag;
      Log.i(TAG, strings[37] + information.mID);
      Log.i(TAG, strings[35] + streamIndex);
      String tag = TAG;
      StringBuilder builder = new StringBuilder(strings[33]);
      String text;
      if(currentStreamId == streamIndex) {
         text = strings[32];
      } else {
         text = strings[34];
      }

      Log.i(tag, builder.append(text).toString());
      // Name and language are skipped when null. When present they go through extractString, so an
      // unknown encoding logs the prefix followed by "null", and an unsupported charset throws
      // NexPlayerException out of this method.
      if(information.mName != null) {
         Log.i(TAG, strings[38] + extractString(information.mName));
      }

      if(information.mLanguage != null) {
         Log.i(TAG, strings[39] + extractString(information.mLanguage));
      }

      int currentTrackId = information.mCurrTrackID;
      // The logged count is the mTrackCount field as set on the stream, while the loop below walks
      // mArrTrackInformation and reads its length separately.
      Log.i(TAG, strings[31] + information.mTrackCount);
      Log.i(TAG, strings[36] + currentTrackId);
      if(information.mArrTrackInformation != null) {
         NexTrackInformation[] tracks = information.mArrTrackInformation;
         int length = tracks.length;
         int position = 0;

         do {
            if(position >= length) {
               return;
            }

            // Each track receives the stream's current track ID, so a track whose ID matches is
            // marked as current in its log line.
            logNexTrackInformation(currentTrackId, tracks[position]);
            ++position;
         } while(!flag);
      }
   }

   /**
    * Logs one track at debug level. The track counts as current when its mTrackID equals
    * currentTrackId. Types 1 and 2 get slots 13 and 18, other types get slot 12, and the reason
    * code is spelled out through reasonToString.
    */
   private static void logNexTrackInformation(int currentTrackId, NexTrackInformation information) {
      Log.d(TAG, strings[17] + information.mTrackID);
      String tag = TAG;
      StringBuilder builder = new StringBuilder(strings[21]);
      String text;
      if(currentTrackId == information.mTrackID) {
         text = strings[11];
      } else {
         text = strings[14];
      }

      Log.d(tag, builder.append(text).toString());
      Log.d(TAG, strings[19] + information.mBandWidth);
      tag = TAG;
      builder = new StringBuilder(strings[20]);
      if(information.mType == 1) {
         text = strings[13];
      } else if(information.mType == 2) {
         text = strings[18];
      } else {
         text = strings[12];
      }

      Log.d(tag, builder.append(text).toString());
      Log.d(TAG, strings[16] + information.mValid);
      Log.d(TAG, strings[22] + reasonToString(information.mReason));
      Log.d(TAG, strings[15] + information.mCustomAttribID);
   }

   /**
    * Chains md5Bytes into hex. Because the method is synchronized, calls from different threads
    * run one at a time on the NexUtils class lock; sha1 has no such lock.
    */
   public static synchronized String md5(byte[] bytes) {
      return hex(md5Bytes(bytes));
   }

   /**
    * Turns renderer mode codes 2, 16, 32 and 64 into labels, and any other code, such as 8, comes
    * back as "8". resolveRendererModeFromString reverses the first three of these.
    */
   public static String resolveRendererMode(int mode) {
      String result;
      switch(mode) {
      case 2:
         result = strings[54];
         break;
      case 16:
         result = strings[52];
         break;
      case 32:
         result = strings[53];
         break;
      case 64:
         result = strings[102];
         break;
      default:
         result = Integer.toString(mode);
      }

      return result;
   }

   /**
    * Returns the lowercase hex of sha1Bytes, without the class lock that md5 takes.
    */
   public static String sha1(byte[] bytes) {
      return hex(sha1Bytes(bytes));
   }

   /**
    * Labels asynchronous command codes 2097153 to 2097156, which are 0x200001 to 0x200004. They
    * read slots 82, 84, 85 and 83, an order that is not ascending. Any other code returns its
    * decimal text.
    */
   public static String toAsyncCmdStrin(int command) {
      String result;
      switch(command) {
      case 2097153:
         result = strings[82];
         break;
      case 2097154:
         result = strings[84];
         break;
      case 2097155:
         result = strings[85];
         break;
      case 2097156:
         result = strings[83];
         break;
      default:
         result = Integer.toString(command);
      }

      return result;
   }

   /**
    * Labels eleven command codes. The codes are not contiguous, so unlisted codes such as 4 and 7
    * fall back to "4" and "7". The slots do not follow code order either: code 1 reads slot 10 and
    * code 2 reads slot 0.
    */
   public static String toCommandStr(int command) {
      String result;
      switch(command) {
      case 1:
         result = strings[10];
         break;
      case 2:
         result = strings[0];
         break;
      case 3:
         result = strings[3];
         break;
      case 5:
         result = strings[1];
         break;
      case 6:
         result = strings[5];
         break;
      case 8:
         result = strings[8];
         break;
      case 9:
         result = strings[2];
         break;
      case 10:
         result = strings[4];
         break;
      case 11:
         result = strings[6];
         break;
      case 39:
         result = strings[7];
         break;
      case 40:
         result = strings[9];
         break;
      default:
         result = Integer.toString(command);
      }

      return result;
   }

   /**
    * Labels states 0 through 4, and a value outside that range, such as -1 or 5, comes back as its
    * decimal text.
    */
   public static String toStateStr(int state) {
      String result;
      switch(state) {
      case 0:
         result = strings[99];
         break;
      case 1:
         result = strings[97];
         break;
      case 2:
         result = strings[100];
         break;
      case 3:
         result = strings[101];
         break;
      case 4:
         result = strings[98];
         break;
      default:
         result = Integer.toString(state);
      }

      return result;
   }

   /**
    * Labels status codes 5, 6, 7 and 9. Code 8 falls in the gap and comes back as "8", as does any
    * other unlisted code.
    */
   public static String toStatusReportString(int status) {
      String result;
      switch(status) {
      case 5:
         result = strings[45];
         break;
      case 6:
         result = strings[47];
         break;
      case 7:
         result = strings[46];
         break;
      case 9:
         result = strings[44];
         break;
      default:
         result = Integer.toString(status);
      }

      return result;
   }
}
