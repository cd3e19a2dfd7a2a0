package playback;

import activity.RawPoint;

import app.layout.Margin;
import app.layout.ScalingMetadata;
import app.layout.Size;

public final class CoordinateMapper {

    // Scales the point to scaledSize, shifts it by the margin and normalizes it by the full target size.
    public static Coordinates toCoordinates(RawPoint point, ScalingMetadata metadata) {
        float scaledX = point.x() * metadata.scaledSize.width / metadata.rawSize.width;
        float scaledY = point.y() * metadata.scaledSize.height / metadata.rawSize.height;
        Margin margin = metadata.margin;
        float x = scaledX + margin.left;
        float y = scaledY + margin.top;
        Size size = metadata.targetSize;
        int width = size.width;
        int height = size.height;
        // A point at x 50 on a 100-wide source, scaled to 200, gives 100. Adding a left margin of
        // 20 gives 120, and dividing by width 240 gives 0.5. A zero width gives Infinity or NaN,
        // not an exception.
        return new Coordinates(x / width, y / height);
    }
}
