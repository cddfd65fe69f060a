/*
 * Chooses a player type from numeric protocol, container and encryption codes, plus live-content
 * and Android-player preference flags. The result is PLAYER_NONE unless a case below sets
 * something else.
 */
package com.ixletor.vstb.exposed.player.v2;

import android.os.Build;

public class DefaultPlayerSelector implements PlayerManager.IPlayerSelector {

  /**
   * This default player selector class will select a player (if one can) based on the
   * conditions.
   *
   * @return Player Type to use.
   */
  @Override
  public PlayerManager.PlayerType selectPlayer(int protocolType, int containerType, int encryptionType, boolean preferAndroidPlayer, boolean isLiveContent) {
    PlayerManager.PlayerType playerType = PlayerManager.PlayerType.PLAYER_NONE;

    // Each pair of codes can match at most one of these three flags, so at most one branch in each
    // case below takes effect.
    boolean isProtocol3Container1 = ( (protocolType == 3) && (containerType == 1) )? true : false;
    boolean isProtocol3Container5 = ( (protocolType == 3) && (containerType == 5) ) ? true : false;
    boolean isProtocol4Container5 = ( (protocolType == 4) && (containerType == 5) ) ? true : false;

    switch(encryptionType) {
      case 4:
        if(isProtocol3Container1) {
          playerType = PlayerManager.PlayerType.PLAYER_NEX;
        }
        if(isProtocol3Container5) {
          playerType = PlayerManager.PlayerType.PLAYER_NEX;
        }
        // With encryption 4, protocol 4 and container 5, live content gets
        // PLAYER_ANDROID_PLAY_READY and other content gets PLAYER_NEX.
        if(isProtocol4Container5) {
          if(isLiveContent) {
            playerType = PlayerManager.PlayerType.PLAYER_ANDROID_PLAY_READY;
          } else {
            playerType = PlayerManager.PlayerType.PLAYER_NEX;
          }
        }
        break;

      case 2:
        if(isProtocol3Container1) {
          playerType = PlayerManager.PlayerType.PLAYER_NEX;
        }
        if(isProtocol3Container5) {
          playerType = PlayerManager.PlayerType.PLAYER_NONE;
        }
        // With encryption 2, only protocol 3 with container 1 picks a player. The other two
        // combinations stay PLAYER_NONE.
        if(isProtocol4Container5) {
          playerType = PlayerManager.PlayerType.PLAYER_NONE;
        }
        break;

      case -1:
      case 0:
        if(isProtocol3Container1) {
          playerType = PlayerManager.PlayerType.PLAYER_NEX;
        }
        if(isProtocol3Container5) {
          playerType = PlayerManager.PlayerType.PLAYER_NEX;
        }
        if(isProtocol4Container5) {
          // On Ice Cream Sandwich or later, PLAYER_ANDROID is chosen whatever the preference flag
          // says. On older devices the flag decides between PLAYER_ANDROID and PLAYER_NEX.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            playerType = PlayerManager.PlayerType.PLAYER_ANDROID;
          } else if(preferAndroidPlayer) {
            playerType = PlayerManager.PlayerType.PLAYER_ANDROID;
          } else {
            playerType = PlayerManager.PlayerType.PLAYER_NEX;
          }
        }
        break;

      // Any other encryption code returns PLAYER_NONE.
      default:
        break;
    }

    return playerType;
  }
}
