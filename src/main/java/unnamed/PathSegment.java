/*
 * Moves a point along a straight line between two stored endpoints, frame by frame. load reads the
 * inherited region data and then the endpoints, and it must run before pointAt, which reads both
 * points and the inherited first/last frame range.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PathSegment extends Region {
   private Point startPoint;
   private Point endPoint;

   // Linear interpolation between start and end over the frame range [first, last]
   public final Point pointAt(int frame) {
      int dx = this.endPoint.x - this.startPoint.x;
      int dy = this.endPoint.y - this.startPoint.y;
      int span = this.last - this.first + 1;
      int offset = frame - this.first;
      // Multiplies before dividing so integer truncation loses less. Example: start (0,0), end
      // (10,0), frames 5..9 give span 5; frame 7 gives offset 2 and x = 10*2/5 = 4. The last frame
      // reaches only x = 8, because offset never equals span.
      return new Point(this.startPoint.x + dx * offset / span, this.startPoint.y + dy * offset / span);
   }

   public final void load(DataInputStream stream, ItemScreen owner) throws IOException {
      super.load(stream, owner);
      // Four shorts are read in this order: start x, start y, end x, end y.
      this.startPoint = new Point(stream.readShort(), stream.readShort());
      this.endPoint = new Point(stream.readShort(), stream.readShort());
   }
}
