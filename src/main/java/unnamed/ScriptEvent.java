/*
 * Holds one map event that starts a message script block when its type's condition holds.
 * BattleScreen calls trigger with the current player and map. Types 1, 3 and 4 remove the event
 * from the map's event list once they fire, so they run once. Types 0 and 2 stay and can fire
 * again.
 */
package unnamed;

public final class ScriptEvent {
   public int type;
   public Cell rect;
   private GameCharacter npc;
   public String script;
   public boolean repeatable;

   public final String toString() {
      return "event[script=" + this.script + " npc=" + this.npc.name + " rect=" + this.rect + " stype=" + this.type + "]";
   }

   /**
    * The boolean argument is not stored.
    */
   public ScriptEvent(boolean unusedFlag, GameCharacter npc) {
      this.npc = npc;
   }

   /**
    * Returns true only when type 0, 2 or 4 fires. Types 1 and 3 start their block and remove
    * themselves, but still return false.
    */
   public final boolean trigger(BattleScreen screen) {
      GameCharacter player = screen.getCharacter();
      GameMap map = screen.map;
      CommandReader block;
      if (this.type == 1) {
         MessageScreen.start(block = MessageScreen.createBlock(this.script, this.npc, this.repeatable));
         this.removeFrom(map);
      } else if (this.type == 0 && player.playerControlled) {
         if (this.rect.contains(player.x, player.y)) {
            MessageScreen.start(block = MessageScreen.createBlock(this.script, this.npc, this.repeatable));
            return true;
         }
      } else if (this.type == 4) {
         if (this.rect.contains(player.x, player.y)) {
            MessageScreen.start(block = MessageScreen.createBlock(this.script, this.npc, this.repeatable));
            this.removeFrom(map);
            return true;
         }
      } else if (this.type == 2) {
         // Type 2 is an NPC talk event. It never fires when the NPC is inactive or is the player
         // itself.
         if (!this.npc.active || player.equals(this.npc)) {
            return false;
         }

         if (player.isNear(this.npc) && GameState.canInteract()) {
            // The NPC takes the player's direction before the message starts.
            // GameState.endInteraction runs after the block starts.
            this.npc.setDirection(player.getDirection());
            MessageScreen.start(block = MessageScreen.createBlock(this.script, this.npc, this.repeatable));
            GameState.endInteraction();
            return true;
         }
      } else if (this.type == 3) {
         (block = MessageScreen.createBlock(this.script, this.npc, this.repeatable)).isDone = true;
         MessageScreen.start(block);
         this.removeFrom(map);
      }

      return false;
   }

   /**
    * removeElement drops the first matching entry in the map's events list.
    */
   private synchronized void removeFrom(GameMap map) {
      map.events.removeElement(this);
   }
}
