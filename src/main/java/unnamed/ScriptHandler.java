/*
 * Runs script commands whose first integer argument picks an action. The actions change shared
 * static state in GameState, Inventory and MainMenu, or drive sound, menus, saving and screen
 * switches through MainGame. positionBalloon is called by command 8 and computes screen anchors
 * from a sprite's typed objects. It leaves its results in GameState.offX/offY and drawX..drawH for
 * the animate call that follows. Command 9 undoes what command 8 loads, and commands 11, 17 and 23
 * keep equipped items and their stats paired through removeStats/addStats.
 */
package unnamed;

public final class ScriptHandler {
   public GameCharacter target;
   public MainGame game;

   public ScriptHandler(MainGame game) {
      this.game = game;
   }

   public final void positionBalloon(int actorIndex, int frameIndex, int mode) {
      // target is looked up in both modes, even though only mode 0 uses it.
      this.target = this.game.battleScreen.map.sprites.get(actorIndex);
      UiRect[] objects;
      int j;
      UiRect obj;
      if (mode == 0) {
         // Mode 0 anchors at the first type-3 object of the actor's group 0. It adds that object's
         // offset to the actor position and subtracts the map scroll to get screen coordinates. If
         // no type-3 object exists, offX/offY keep their previous values.
         objects = this.target.sprite.map.groups[0].objects[0].getObjects();

         for(j = 0; j < objects.length; ++j) {
            if ((obj = objects[j]).type == 3) {
               GameState.offX = this.target.x + obj.x - this.game.battleScreen.map.offsetX;
               GameState.offY = this.target.y + obj.y - this.game.battleScreen.map.offsetY;
               break;
            }
         }

         objects = GameState.defaultSprite.map.groups[frameIndex + 1].objects[0].getObjects();

         // There is no break here, so every type-4 object sets the draw rectangle and the camera,
         // and the last one wins.
         for(j = 0; j < objects.length; ++j) {
            if ((obj = objects[j]).type == 4) {
               GameState.drawX = GameState.offX + obj.x;
               GameState.drawY = GameState.offY + obj.y;
               GameState.drawW = obj.w;
               GameState.drawH = obj.h;
               MainGame.setCameraX(GameState.drawX, GameState.drawY, GameState.drawW, GameState.drawH);
            }
         }
      } else {
         // Modes other than 0 anchor at the screen centre, for example width 240 gives offX 120.
         // They use GameState.sprite, so the caller must set it first.
         GameState.offX = GameState.screenWidth >> 1;
         GameState.offY = GameState.screenHeight >> 1;
         objects = GameState.sprite.map.groups[frameIndex + 1].objects[0].getObjects();

         for(j = 0; j < objects.length; ++j) {
            if ((obj = objects[j]).type == 4) {
               GameState.drawX = GameState.offX + obj.x;
               GameState.drawY = GameState.offY + obj.y;
               GameState.drawW = obj.w;
               GameState.drawH = obj.h;
               MainGame.setCameraX(GameState.drawX, GameState.drawY, GameState.drawW, GameState.drawH);
            }
         }
      }

   }

   public final void runCommand(CommandReader command) {
      // Codes with no case here, such as 2, 3, 6, 12 and 14, fall to default and do nothing.
      switch(command.resolveInt(0)) {
      case 1:
         GameState.mode = command.resolveInt(1);
         // Mode 0 selects tab 1 and mode 1 selects tab 2, both on page 1. Any other mode value is
         // only stored.
         if (GameState.mode == 0) {
            this.game.playerData.selectTab(1);
            this.game.playerData.setPage(1);
         } else if (GameState.mode == 1) {
            this.game.playerData.selectTab(2);
            this.game.playerData.setPage(1);
         }

         GameState.pending = 0;
         break;
      case 4:
         GameUtil.initScreen(this.game);
         break;
      case 5:
         // The current sound is closed before a new one starts. The file name is the track number
         // plus ".mid", for example track 3 gives "3.mid". Playback resumes only when music is
         // enabled.
         this.game.closeSound();
         int track = command.resolveInt(1);
         this.game.startSound(-1, track + ".mid", 0);
         if (GameState.musicEnabled) {
            this.game.resumeSound();
         }
         break;
      case 7:
         this.game.closeSound();
         break;
      case 8:
         int mapIndex = command.resolveInt(1);
         GameState.posX = command.resolveInt(2);
         GameState.posMode = command.resolveInt(3);
         // GameState.sprite must be chosen before positionBalloon, which reads it when posMode is
         // not 0. posMode 0 reuses defaultSprite, and other values load a sprite named after
         // mapInfo[mapIndex]. The same mapIndex is also passed as the actor index.
         if (GameState.posMode == 0) {
            GameState.sprite = GameState.defaultSprite;
         } else {
            String mapName = GameState.mapInfo[mapIndex].name;
            GameState.sprite = new Sprite("/" + mapName);
         }

         this.positionBalloon(mapIndex, GameState.posX, GameState.posMode);
         // Starts the animation at the anchor that positionBalloon just wrote to offX/offY.
         GameState.sprite.animate(GameState.sprite.frames, 0, GameState.posX, GameState.offX, GameState.offY, 0, 0, 1, -1, 0, 1, GameState.sprite, 0);
         GameState.spriteActive = 1;
         break;
      case 9:
         GameState.spriteActive = 0;
         // Only a posMode 1 sprite is released. A posMode 0 sprite is the shared defaultSprite and
         // is kept.
         if (GameState.posMode == 1 && GameState.sprite != null) {
            GameState.sprite.frames[0][7] = 0;
            GameState.sprite.release();
            GameState.sprite = null;
         }
         break;
      case 10:
         int targetIndex = command.resolveInt(1);
         this.target = this.game.battleScreen.map.sprites.get(targetIndex);
         GameUtil.setPosition(this.game, this.target.x, this.target.y);
         GameState.lastMap = targetIndex;
         break;
      case 11:
         GameState.weaponIndex = command.resolveInt(1);
         GameState.weaponLevel = 1;
         GameState.updateWeapon();
         GameState.player.refreshEquipment();
         // The old weapon's stats are removed and its count is set back to 1 before the new one is
         // equipped. Item ids are 14 above stat indices: weaponIndex 2 gives item 38 and stat
         // index 24, and the new item's count becomes 0.
         if (Inventory.equipped[0] != -1) {
            MainMenu.removeStats(Inventory.equipped[0] - 14);
            Inventory.counts[Inventory.equipped[0]] = 1;
         }

         Inventory.equipped[0] = 36 + GameState.weaponIndex;
         MainMenu.addStats(Inventory.equipped[0] - 14);
         Inventory.counts[36 + GameState.weaponIndex] = 0;
         break;
      case 13:
         GameState.dialogText = command.getStringArg(0);
         GameState.dialogMode = 1;
         this.game.setPaused(true);
         this.game.titleScreen.resetParticles();
         // The dialog text is split on "|" into separate lines, and the game is paused while it
         // shows.
         this.game.dialogLines = GameUtil.split(GameState.dialogText, "|");
         break;
      case 15:
         GameState.sprite = this.game.battleScreen.map.sprites.get(command.resolveInt(1)).sprite;
         int frame = command.resolveInt(2);
         GameState.messageParts = GameUtil.split(command.getStringArg(0), "|");
         GameState.sprite.animate(GameState.sprite.frames, 0, frame, GameState.cx, GameState.cy, 0, 0, 1, -1, 0, -1, GameState.sprite, 0);
         UiRect[] objects;
         UiRect first;
         // Unlike positionBalloon, this reads group frame, not frame + 1. hitRect changes only
         // when that group's first object is type 4; otherwise the second animate uses the
         // previous hitRect.
         if ((first = (objects = GameState.sprite.map.groups[frame].objects[0].getObjects())[0]).type == 4) {
            GameState.hitRect[0] = GameState.cx + first.x;
            GameState.hitRect[1] = GameState.cy + first.y;
            GameState.hitRect[2] = first.w;
            GameState.hitRect[3] = first.h;
         }

         GameState.sprite.animate(GameState.sprite.frames, 1, 104, GameState.hitRect[0], GameState.hitRect[1], 0, 0, 1, -1, 0, -1, GameState.sprite, 0);
         GameState.rectReady = true;
         break;
      case 16:
         this.game.playerData.selected = command.resolveInt(1);
         this.game.playerData.refresh();
         this.game.playerData.refreshWeaponMark();
         GameState.points = 0;
         break;
      case 17:
         int slot = command.resolveInt(1);
         int item = command.resolveInt(2);
         // This is a general slot equip. Unlike command 11, it leaves Inventory.counts unchanged.
         if (Inventory.equipped[slot] != -1) {
            MainMenu.removeStats(Inventory.equipped[slot] - 14);
         }

         Inventory.equipped[slot] = item;
         MainMenu.addStats(Inventory.equipped[slot] - 14);
         break;
      case 18:
         // Value 0 clears entry 7 of menu frame 21. Any other value animates frame 21 with 103.
         if ((GameState.overlayFlag = command.resolveInt(1)) == 0) {
            this.game.playerData.menu.frames[21][7] = 0;
         } else {
            this.game.playerData.menu.animate(this.game.playerData.menu.frames, 21, 103, 0, 0, 1, 1, 1, -1, 1, -1, this.game.playerData.menu, 0);
         }
         break;
      case 19:
         this.game.setGameState(this.game.autoSaveScreen, -1, true, true, false);
         // The save slot is zero-based, so autoSaveSlot 1 saves to index 0. The screen switch
         // happens before the save.
         GameUtil.saveGame(this.game, GameState.autoSaveSlot - 1);
         DialogManager.show("Tự động lưu trữ thành công", true);
         break;
      case 20:
         int setFlag = command.resolveInt(1);
         GameState.flags[setFlag] = 1;
         break;
      case 21:
         GameState.lastArg = command.resolveInt(1);
         break;
      case 22:
         int kind = command.resolveInt(1);
         int amount = command.resolveInt(2);
         // Kind -1 adds to gold and any other kind adds to points, so a negative amount subtracts.
         if (kind == -1) {
            GameState.gold += amount;
         } else {
            GameState.points += amount;
         }
         break;
      case 23:
         if (Inventory.equipped[0] != -1) {
            MainMenu.removeStats(Inventory.equipped[0] - 14);
            // Unlike command 11, unequipping sets the removed item's count to 0. The weapon mark
            // is then recomputed from playerData.
            Inventory.counts[Inventory.equipped[0]] = 0;
         }

         Inventory.equipped[0] = -1;
         this.game.playerData.dirty = 0;
         this.game.playerData.weaponMark = this.game.playerData.markedWeapon();
         break;
      case 24:
         GameState.menuMode = 1;
         this.game.setGameState(this.game.mainMenu, -1, false, true, false);
         break;
      case 25:
         int descIndex = command.resolveInt(1);
         this.game.mainMenu.descIndex = descIndex;
         break;
      case 26:
         int tileIndex = command.resolveInt(1);
         // The value is cast to a byte, so 300 is stored as 44. Indices 0 to 3 are also applied to
         // playerData.
         byte tileValue = (byte)command.resolveInt(2);
         GameState.tileFlags[tileIndex] = tileValue;
         if (tileIndex < 4) {
            this.game.playerData.applyFlag(tileIndex);
         }
         break;
      case 27:
         int clearFlag = command.resolveInt(1);
         GameState.flags[clearFlag] = 0;
         break;
      case 28:
         GameState.menuMode = 3;
         this.game.setGameState(this.game.mainMenu, -1, false, true, false);
         break;
      case 29:
         int itemIndex = command.resolveInt(1);
         int delta = command.resolveInt(2);

         // The loop adds delta only when itemIndex lies within counts. Any other index changes
         // nothing. For example, itemIndex 5 and delta -1 lower counts[5] by 1.
         for(int i = 0; i < Inventory.counts.length; ++i) {
            if (i == itemIndex) {
               Inventory.counts[i] = Inventory.counts[i] + delta;
               break;
            }
         }
         break;
      case 30:
      default:
         break;
      case 31:
         GameState.returnMode = command.resolveInt(1);
         // returnMode is stored first. The game then goes to the battle screen when
         // featureUnlocked is set, or else to mini game 1.
         if (GameState.featureUnlocked) {
            this.game.setGameState(this.game.battleScreen, -1, false, false, false);
         } else {
            this.game.enterMiniGame(1);
         }
         break;
      case 32:
         GameState.offerItemId = command.resolveInt(1);
         GameState.offerWeapon = command.resolveInt(2);
         // The offered item and weapon are stored before mini game 6 starts.
         this.game.enterMiniGame(6);
         break;
      case 33:
         // Any nonzero argument stops movers, and 0 lets them move again.
         GameCharacter.moversStopped = command.resolveInt(1) != 0;
      }

   }
}
