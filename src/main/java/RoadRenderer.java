/*
 * Projects and draws small 3D scenes into a region about 128 pixels square centred on (64, 64),
 * using integer math and one shared camera picked from a fixed table. Triangle models are flat int
 * arrays whose first four entries give the offsets of the counts, vertices, faces and colors.
 * drawModel rotates each vertex by pitch, then by heading, and divides by depth; it then clips,
 * culls and bounds-checks each face before fillTriangle scan-converts it. updateLanes extends six
 * lanes of 3D points with stepped gravity and ground bounces, and drawPolyline projects such paths
 * with the same camera math and joins them with lines. All state is static and the scratch arrays
 * are reused by every call, so calls must not overlap, and the constructor must run first because
 * it allocates the lane and projection buffers and loads camera 0 through resetLanes.
 */
import javax.microedition.lcdui.Graphics;

final class RoadRenderer {
    /**
     * Color that fillTriangle last passed to setColor, so consecutive faces of one color skip the
     * call; drawModel sets it to -1 at the start of each model.
     */
    private static int lastColor;

    /**
     * Six ints per camera, read by loadCamera in this order: heading, pitch, cameraX, cameraY,
     * cameraHeight, cameraDepth. The last value is 16.16 fixed point, so 1474560 is 22.5 * 65536.
     */
    private static int[] cameraTable = new int[] {
        -46, 0, 0, 216, 0, 60 * 65536,
        -56, 128, 0, 216, 0, 60 * 65536,
        -46, 144, 0, 216, 0, 60 * 65536,
        -42, 112, 0, 321, 0, 1474560,
        0, 128, 0, 216, 0, 85 * 65536,
    };
    /**
     * Must stay in 0..4, since loadCamera reads six entries from cameraIndex * 6 and the table
     * holds five cameras.
     */
    static int cameraIndex;

    /**
     * Live camera values: heading and pitch are angles read modulo 256 table entries, cameraX and
     * cameraY are subtracted from positions, cameraHeight is added to heights, and cameraDepth is
     * added to depth.
     */
    static int heading;
    static int pitch;
    static int cameraX;
    static int cameraY;
    static int cameraHeight;
    static int cameraDepth;

    /**
     * Holds the three view-space vertices of the face being clipped in drawModel, each as screen-x
     * source, screen-y source and depth.
     */
    private static int[] clipScratch = new int[12];
    /**
     * Screen coordinates per vertex, with Integer.MIN_VALUE in the x slot for a vertex that is too
     * near. drawModel uses a stride of 3, matching the vertex offsets in face entries, and
     * drawPolyline uses a stride of 2, so the 450 entries hold 150 model vertices or 225 polyline
     * points.
     */
    private static int[] projectedPoints;
    /**
     * View-space values of each model vertex shifted right by 7, with a stride of 3: screen-x
     * source, screen-y source, then depth. Near-plane clipping interpolates in these units.
     */
    private static int[] viewPoints;

    /**
     * Vertex buffer for fillTriangle, with x at even indices and y at odd ones; only the first six
     * entries are used.
     */
    private static int[] polyScratch = new int[8];

    /**
     * Model with 4 vertices and 2 faces, built in the constructor.
     */
    static int[] objectTable;
    /**
     * Model with 8 vertices and 10 faces, built in the constructor.
     */
    static int[] spriteTable;

    /**
     * Six point paths stored as x, y, z triples; 453 entries hold 151 points, and updateLanes
     * writes no point past index 149.
     */
    static int[][] laneCoords;
    /**
     * Number of counted points in each lane, which updateLanes extends from and scales; resetLanes
     * sets each to 0.
     */
    static int[] laneCounts;
    /**
     * Read at index deliveryType and added to the sideways step dx at the first ground contact of
     * an updateLanes call.
     */
    static int[] laneOffsets;
    /**
     * Highest lane index that updateLanes processes; its loop includes this value, so it must stay
     * below 6.
     */
    static int maxLane;

    /**
     * Angles are read modulo 256 entries, and cosine is taken 64 entries (a quarter of the table)
     * ahead of sine.
     */
    private static int[] sineTable;

    /**
     * Index into laneOffsets; resetLanes sets it to 0.
     */
    static int deliveryType;
    public static boolean enabled;
    /**
     * The value 1 marks a lane that updateLanes has already extended and scaled, so later calls
     * leave it alone until resetLanes clears the mark; this guard keeps the shift by 3 from being
     * applied twice.
     */
    static int[] laneDone;

    /**
     * Two entries per lane, x then z, where updateLanes found the path first passing y = 2575; a
     * lane that never passes that line leaves its entries as they were.
     */
    static int[] clipPoints;

    /**
     * Allocates the lane and projection buffers, fills the two built-in models, keeps the sine
     * table and resets the lanes. Every new instance replaces all of these static fields.
     */
    public RoadRenderer(int[] sine) {
        laneCoords = new int[6][453];
        laneCounts = new int[6];
        laneOffsets = new int[6];
        laneDone = new int[6];
        clipPoints = new int[12];
        projectedPoints = new int[3 * 150];
        viewPoints = new int[3 * 150];

        // Header offsets: counts at 4, vertices at 6, faces at 18 and colors at 26. For example, 4
        // + 2 + 12 = 18 because the 4 header entries, the 2 counts and 4 vertices of 3 ints each
        // come before the faces.
        objectTable = new int[28];
        objectTable[0] = 4;
        objectTable[1] = 4 + 2;
        objectTable[2] = 4 + 2 + 12;
        objectTable[3] = 4 + 2 + 12 + 8;
        objectTable[4 + 0] = 4;
        objectTable[4 + 1] = 2;
        // A flat rectangle 116 wide and 720 long at height 0, with its corners listed in order
        // around the edge.
        objectTable[6 + 0] = -58;
        objectTable[6 + 1] = 360;
        objectTable[6 + 2] = 0;
        objectTable[6 + 3] = 58;
        objectTable[6 + 3 + 1] = 360;
        objectTable[6 + 3 + 2] = 0;
        objectTable[6 + 6] = 58;
        objectTable[6 + 6 + 1] = -360;
        objectTable[6 + 6 + 2] = 0;
        objectTable[6 + 9] = -58;
        objectTable[6 + 9 + 1] = -360;
        objectTable[6 + 9 + 2] = 0;

        // Each face is a leading 0 followed by three vertex offsets already multiplied by 3, so 0,
        // 6, 3 means vertices 0, 2 and 1; the two faces split the rectangle along its 0 to 2
        // diagonal.
        objectTable[18 + 0] = 0;
        objectTable[18 + 1] = 6;
        objectTable[18 + 2] = 3;
        objectTable[18 + 3] = 0;
        objectTable[18 + 4] = 0;
        objectTable[18 + 4 + 1] = 9;
        objectTable[18 + 4 + 2] = 6;
        objectTable[18 + 4 + 3] = 0;

        // One color per face, in face order.
        objectTable[26 + 0] = 0xFFBCB084;
        objectTable[26 + 1] = 0xFFBCB084;

        // Same layout as objectTable: counts at 4, 24 vertex ints at 6, 10 faces of 4 ints at 30
        // and 10 colors at 70, filling all 80 entries.
        spriteTable = new int[80];
        spriteTable[0] = 4;
        spriteTable[1] = 4 + 2;
        spriteTable[2] = 4 + 2 + 12 * 2;
        spriteTable[3] = 4 + 2 + 12 * 2 + 10 * 4;
        spriteTable[4 + 0] = 4 * 2;
        spriteTable[4 + 1] = 5 * 2;
        // Four corners at z = 41 followed by the four matching corners at z = 0, each with x and y
        // of plus or minus 1.
        spriteTable[6 + 0] = -1;
        spriteTable[6 + 1] = 1;
        spriteTable[6 + 2] = 41;
        spriteTable[6 + 3] = 1;
        spriteTable[6 + 3 + 1] = 1;
        spriteTable[6 + 3 + 2] = 41;
        spriteTable[6 + 6] = 1;
        spriteTable[6 + 6 + 1] = -1;
        spriteTable[6 + 6 + 2] = 41;
        spriteTable[6 + 9] = -1;
        spriteTable[6 + 9 + 1] = -1;
        spriteTable[6 + 9 + 2] = 41;
        spriteTable[6 + 12] = -1;
        spriteTable[6 + 12 + 1] = 1;
        spriteTable[6 + 12 + 2] = 0;
        spriteTable[6 + 15] = 1;
        spriteTable[6 + 15 + 1] = 1;
        spriteTable[6 + 15 + 2] = 0;
        spriteTable[6 + 18] = 1;
        spriteTable[6 + 18 + 1] = -1;
        spriteTable[6 + 18 + 2] = 0;
        spriteTable[6 + 21] = -1;
        spriteTable[6 + 21 + 1] = -1;
        spriteTable[6 + 21 + 2] = 0;

        // Two faces for the z = 41 side, then two for each of the four upright sides; no face
        // covers the z = 0 side.
        spriteTable[30 + 0] = 0;
        spriteTable[30 + 1] = 6;
        spriteTable[30 + 2] = 3;
        spriteTable[30 + 3] = 0;
        spriteTable[30 + 4] = 0;
        spriteTable[30 + 4 + 1] = 9;
        spriteTable[30 + 4 + 2] = 6;
        spriteTable[30 + 4 + 3] = 0;
        spriteTable[30 + 8] = 0;
        spriteTable[30 + 8 + 1] = 0;
        spriteTable[30 + 8 + 2] = 3;
        spriteTable[30 + 8 + 3] = 15;
        spriteTable[30 + 12] = 0;
        spriteTable[30 + 12 + 1] = 0;
        spriteTable[30 + 12 + 2] = 15;
        spriteTable[30 + 12 + 3] = 12;
        spriteTable[30 + 16] = 0;
        spriteTable[30 + 16 + 1] = 3;
        spriteTable[30 + 16 + 2] = 6;
        spriteTable[30 + 16 + 3] = 18;
        spriteTable[30 + 20] = 0;
        spriteTable[30 + 20 + 1] = 3;
        spriteTable[30 + 20 + 2] = 18;
        spriteTable[30 + 20 + 3] = 15;
        spriteTable[30 + 24] = 0;
        spriteTable[30 + 24 + 1] = 6;
        spriteTable[30 + 24 + 2] = 9;
        spriteTable[30 + 24 + 3] = 21;
        spriteTable[30 + 28] = 0;
        spriteTable[30 + 28 + 1] = 6;
        spriteTable[30 + 28 + 2] = 21;
        spriteTable[30 + 28 + 3] = 18;
        spriteTable[30 + 32] = 0;
        spriteTable[30 + 32 + 1] = 9;
        spriteTable[30 + 32 + 2] = 0;
        spriteTable[30 + 32 + 3] = 12;
        spriteTable[30 + 36] = 0;
        spriteTable[30 + 36 + 1] = 9;
        spriteTable[30 + 36 + 2] = 12;
        spriteTable[30 + 36 + 3] = 21;

        spriteTable[70 + 0] = 0xFFF5E9AB;
        spriteTable[70 + 1] = 0xFFF5E9AB;
        spriteTable[70 + 2] = 0xFFF5E9AB;
        spriteTable[70 + 3] = 0xFFF5E9AB;
        spriteTable[70 + 4] = 0xFFF5E9AB;
        spriteTable[70 + 5] = 0xFFF5E9AB;
        spriteTable[70 + 6] = 0xFFF5E9AB;
        spriteTable[70 + 7] = 0xFFF5E9AB;
        spriteTable[70 + 8] = 0xFFF5E9AB;
        spriteTable[70 + 9] = 0xFFF5E9AB;

        // Only the reference is stored, so drawing reads whatever the caller's array holds at that
        // time.
        sineTable = sine;
        maxLane = 0;
        // This has to run after the lane arrays exist, because resetLanes writes laneCounts and
        // laneDone and loads camera 0.
        resetLanes();
    }

    /**
     * Copies the six values of camera cameraIndex into the live fields. Changes made to those
     * fields afterwards last until the next load.
     */
    static void loadCamera() {
        // cameraIndex is used unchecked, so values past 4 read beyond the table.
        heading = cameraTable[cameraIndex * 6];
        pitch = cameraTable[cameraIndex * 6 + 1];
        cameraX = cameraTable[cameraIndex * 6 + 2];
        cameraY = cameraTable[cameraIndex * 6 + 3];
        cameraHeight = cameraTable[cameraIndex * 6 + 4];
        cameraDepth = cameraTable[cameraIndex * 6 + 5];
    }

    /**
     * Extends each lane not yet done from its last two points, keeping the x and y steps constant
     * while a z velocity drops by 17 per step. Points bounce at z = 0, and a point reaching y >=
     * 3271 ends the path. Every counted point of the lane is then shifted right by 3.
     */
    public static void updateLanes() {
        // the first ground contact reflects fully and adds the lane offset, later ones are damped
        boolean firstBounce = true;

        for(int lane = 0; lane <= maxLane; ++lane) {
            if(laneDone[lane] != 1) {
                laneDone[lane] = 1;
                int last = laneCounts[lane] - 1;
                // A lane needs at least two points to give a direction; with one point or none it
                // is only marked done and is not scaled.
                if(last > 0) {
                    // A path whose last point already lies at y >= 3271 is not extended, but it is
                    // still scaled below.
                    if(laneCoords[lane][last * 3 + 1] < 3271) {
                        int x = laneCoords[lane][last * 3];
                        int y = laneCoords[lane][last * 3 + 1];
                        int z = laneCoords[lane][last * 3 + 2];
                        int dx = x - laneCoords[lane][(last - 1) * 3];
                        int dy = y - laneCoords[lane][(last - 1) * 3 + 1];
                        int dz = z - laneCoords[lane][(last - 1) * 3 + 2];
                        // The starting z velocity is about 1.62 times the last z step: dz = 64
                        // gives 64 * 175 >> 7 = 87, and then 87 * 19 >> 4 = 103.
                        int vz = (dz * 175 >> 7) * 19 >> 4;
                        boolean crossed = false;

                        // The bound step < 150 - last keeps the highest point written at index
                        // 149, inside the 151-point lane array.
                        for(int step = 1; step < 150 - last; ++step) {
                            int prevX = x;
                            int prevY = y;
                            int prevZ = z;
                            x += dx;
                            y += dy;
                            // Gravity is applied before the move, so the first new point already
                            // uses vz - 17.
                            vz -= 17;
                            z += vz;
                            if(z <= 0) {
                                // move back to the ground contact point
                                int t = z == prevZ ? 0 : (-prevZ << 8) / (z - prevZ);
                                // t is the part of the step, out of 256, at which z reached 0:
                                // prevZ = 40 and z = -24 give t = (-40 << 8) / -64 = 160, so x and
                                // y move back to 160/256 of the step. The z == prevZ test avoids a
                                // division by zero.
                                x = prevX + (t * (x - prevX) >> 8);
                                y = prevY + (t * (y - prevY) >> 8);
                                z = 0;
                                // firstBounce is declared outside the lane loop, so only the first
                                // contact of the whole call, in any lane, reflects fully. Later
                                // contacts keep about 78 percent of the speed: vz = -64 becomes
                                // 3200 >> 6 = 50.
                                if(!firstBounce) {
                                    vz = -(vz * 50) >> 6;
                                } else {
                                    vz = -vz;
                                    dx += laneOffsets[deliveryType];
                                }
                                firstBounce = false;
                            }

                            // The crossing is interpolated with t in 1/256 steps: prevY = 2500 and
                            // y = 2600 give t = (75 << 8) / 100 = 192. Note that 2575 >> 3 = 321,
                            // the y at which drawPolyline pins its points.
                            if(y > 2575 && !crossed) {
                                int t = (2575 - prevY << 8) / (y - prevY);
                                clipPoints[lane << 1] = (t * (x - prevX) >> 8) + prevX;
                                clipPoints[(lane << 1) + 1] = (t * (z - prevZ) >> 8) + prevZ;
                                crossed = true;
                            }

                            // The point is stored even when it ends the loop, but laneCounts
                            // counts it only while y stays below 3271, so it sits one past the
                            // counted points; drawPolyline reads pointCount + 1 points.
                            laneCoords[lane][(last + step) * 3] = x;
                            laneCoords[lane][(last + step) * 3 + 1] = y;
                            laneCoords[lane][(last + step) * 3 + 2] = z;
                            if(y >= 3271) {
                                break;
                            }

                            ++laneCounts[lane];
                        }
                    }

                    // The arithmetic shift divides each coordinate by 8, rounding toward negative
                    // infinity, and it covers every counted point, old points included.
                    for(int point = 0; point < laneCounts[lane]; ++point) {
                        laneCoords[lane][point * 3] >>= 3;
                        laneCoords[lane][point * 3 + 1] >>= 3;
                        laneCoords[lane][point * 3 + 2] >>= 3;
                    }
                }
            }
        }

    }

    /**
     * This empties all six lanes, so updateLanes extends them again, and returns to camera 0.
     * maxLane is not cleared here.
     */
    public static void resetLanes() {
        // deliveryType, cameraIndex and loadCamera are applied on each of the six passes, which
        // gives the same result as applying them once.
        for(int lane = 0; lane < 6; ++lane) {
            laneCounts[lane] = 0;
            laneDone[lane] = 0;
            deliveryType = 0;
            cameraIndex = 0;
            loadCamera();
        }

    }

    /**
     * This fills a triangle by scanlines using 16.16 fixed-point edge x values. Rows
     * from y = 128 down are never drawn.
     */
    private static void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        int[] poly = polyScratch;
        poly[0] = x1;
        poly[1] = y1;
        poly[2] = x2;
        poly[3] = y2;
        poly[4] = x3;
        poly[5] = y3;

        int minY = Integer.MAX_VALUE;
        int maxY = 0;
        int topVertex = 1;

        // topVertex is the index of a y value (1, 3 or 5) and is where both edge walks start; on a
        // tie the first vertex found is kept.
        for(int vertex = 1; vertex < 6; vertex += 2) {
            if(poly[vertex] < minY) {
                minY = poly[vertex];
                topVertex = vertex;
            }

            if(poly[vertex] > maxY) {
                maxY = poly[vertex];
            }
        }

        // one edge chain is walked forwards, the other backwards, both from the top vertex
        int leftEdge = topVertex;
        int rightEdge = topVertex;
        int leftCount = 0;
        int rightCount = 0;
        int leftX = 0;
        int rightX = 0;
        int leftStep = 0;
        int rightStep = 0;
        int scanY = minY;
        int endY = maxY;
        if(maxY > 128) {
            endY = 128;
        }

        // setColor is called only when the color differs from the last one and at least one row
        // will be drawn.
        if(color != lastColor && endY > scanY) {
            graphics.setColor(color);
            lastColor = color;
        }

        while(scanY < endY) {
            // When the left edge is used up, the next vertex forward (index + 2, wrapping from 5
            // to 1) ends the new edge. Its height in rows becomes the count, and its x slope per
            // row is stored in 16.16. A flat edge gives a count of 0, so the next pass loads the
            // edge after it.
            if(leftCount == 0) {
                int edgeX = poly[leftEdge - 1];
                leftEdge += 2;
                if(leftEdge >= 6) {
                    leftEdge = 1;
                }

                if((leftCount = poly[leftEdge] - scanY) > 0) {
                    leftStep = (poly[leftEdge - 1] - edgeX << 16) / leftCount;
                } else {
                    leftStep = 0;
                }

                // The slope is computed from the whole edge, but the count stops at row 128, so
                // the walk ends there with correct x values.
                if(poly[leftEdge] > 128) {
                    leftCount = 128 - scanY;
                }

                leftX = edgeX << 16;
            }

            // The right edge walks backwards, index - 2, wrapping from 1 to 5. For example, with
            // vertices (10,0), (0,10) and (20,10), both walks start at index 1; the left edge runs
            // to (0,10) with step -65536 and the right edge to (20,10) with step +65536, so row 5
            // spans x from 5 to 15.
            if(rightCount == 0) {
                int edgeX = poly[rightEdge - 1];
                rightEdge -= 2;
                if(rightEdge < 0) {
                    rightEdge = 5;
                }

                if((rightCount = poly[rightEdge] - scanY) > 0) {
                    rightStep = (poly[rightEdge - 1] - edgeX << 16) / rightCount;
                } else {
                    rightStep = 0;
                }

                if(poly[rightEdge] > 128) {
                    rightCount = 128 - scanY;
                }

                rightX = edgeX << 16;
            }

            // Rows are drawn until one edge runs out, then the outer loop reloads that edge and
            // continues from the same scanY. The width is right minus left plus 1, so the forward
            // chain must lie on the left; drawModel's winding test keeps that order, and with the
            // opposite order the width goes negative.
            for(; leftCount > 0 && rightCount > 0; leftCount--, rightCount--) {
                graphics.fillRect(leftX >> 16, scanY, (rightX >> 16) - (leftX >> 16) + 1, 1);
                leftX += leftStep;
                rightX += rightStep;
                ++scanY;
            }
        }

    }

    /**
     * Draws one model offset by (baseX, baseY) from the current camera. All vertices are first
     * transformed into viewPoints and projectedPoints, and then the faces are filled in table
     * order with no depth sort, each in its own color. A face with one or two near vertices is
     * clipped at view depth 2048, and a face with all three near is dropped.
     */
    static void drawModel(Graphics graphics, int[] model, int baseX, int baseY) {
        int[] projected = projectedPoints;
        int[] view = viewPoints;

        int sin = sineTable[heading & 255] >> 8;
        int cos = sineTable[(heading + 64) & 255] >> 8;
        int sinPitch = sineTable[pitch & 255] >> 2;
        int cosPitch = sineTable[(pitch + 64) & 255] >> 2;

        // model[0] points at the vertex and face counts
        int countOffset = model[0];
        int totalPoints = model[countOffset];
        int totalFaces = model[countOffset + 1];

        // The -1 sentinel makes the first fill of each model call setColor for any color other
        // than -1, whatever drawPolyline or an earlier model last set.
        lastColor = -1;

        int pointOffset = model[1];
        int remaining = totalPoints;
        int pointIndex = 0;

        while (remaining > 0) {
            // Pitch rotates the camera-relative x and y; pitchZ becomes the screen-x source and
            // stays unshifted, while pitchX is shifted back by 8. The height plus cameraHeight is
            // scaled by 64 and rotated together with pitchX by heading, giving the screen-y source
            // projX and the depth projZ, which is offset by cameraDepth.
            int worldX = model[pointOffset] + baseX - cameraX;
            int worldY = model[pointOffset + 1] + baseY - cameraY;
            int pitchX = (worldX * sinPitch - worldY * cosPitch) >> 8;
            int pitchZ = (worldX * cosPitch + worldY * sinPitch);
            int worldZ = (model[pointOffset + 2] + cameraHeight) << 6;
            int projX = pitchX * cos + worldZ * sin;
            int projZ = pitchX * sin - worldZ * cos + cameraDepth;

            // View values keep 7 fewer bits, so the near limit of 131072 becomes 1024 in these
            // units.
            view[pointIndex] = pitchZ >> 7;
            view[pointIndex + 1] = projX >> 7;
            view[pointIndex + 2] = projZ >> 7;

            // A depth below 131072 marks the vertex with MIN_VALUE and leaves its y slot
            // unchanged; faces test only the x slot. Otherwise x = pitchZ * 128 / projZ + 64:
            // pitchZ = 65536 at projZ = 262144 gives 32 + 64 = 96.
            if (projZ < 131072) {
                projected[pointIndex] = Integer.MIN_VALUE;
            } else {
                projected[pointIndex] = pitchZ * 128 / projZ + 64;
                projected[pointIndex + 1] = projX * 128 / projZ + 64;
            }

            --remaining;
            pointIndex += 3;
            pointOffset += 3;
        }

        // Face entries and colors advance together, one color per face.
        int faceOffset = model[2];
        int colorOffset = model[3];
        int faceIndex = 0;

        while (faceIndex < totalFaces) {
            // each face is a leading entry followed by three vertex offsets
            ++faceOffset;
            int idxA = model[faceOffset];
            int idxB = model[faceOffset + 1];
            int idxC = model[faceOffset + 2];
            faceOffset += 3;

            // Face offsets index projected and view directly, because both arrays use the same
            // stride of 3 as the model's vertex list.
            int ax = projected[idxA];
            int ay = projected[idxA + 1];
            int bx = projected[idxB];
            int by = projected[idxB + 1];
            int cx = projected[idxC];
            int cy = projected[idxC + 1];

            // A face with no near vertex goes to the else branch. It is drawn when the cross
            // product of B - A and C - B is at most 0, which is the winding fillTriangle needs,
            // and when its vertices are not all beyond one side of the 0 to 128 square.
            if (ax == Integer.MIN_VALUE || bx == Integer.MIN_VALUE || cx == Integer.MIN_VALUE) {
                // The bits 1, 2 and 4 mark A, B and C as near; a value of 7 means all three are
                // near, and the face is skipped.
                int clipFlags = 0;
                if (ax == Integer.MIN_VALUE) {
                    clipFlags = 1;
                }
                if (bx == Integer.MIN_VALUE) {
                    clipFlags |= 2;
                }
                if (cx == Integer.MIN_VALUE) {
                    clipFlags |= 4;
                }

                if (clipFlags != 7) {
                    clipScratch[0] = view[idxA];
                    clipScratch[1] = view[idxA + 1];
                    clipScratch[2] = view[idxA + 2];
                    clipScratch[3] = view[idxB];
                    clipScratch[4] = view[idxB + 1];
                    clipScratch[5] = view[idxB + 2];
                    clipScratch[6] = view[idxC];
                    clipScratch[7] = view[idxC + 1];
                    clipScratch[8] = view[idxC + 2];

                    // vertices behind the camera are replaced by edge intersections with the near plane
                    switch (clipFlags) {
                        // Only C is near. It is replaced by its crossings at view depth 2048 on
                        // edge C to B (clip0) and edge C to A (clip1), each projected as value *
                        // 128 / 2048 + 64, and the quad is drawn as two triangles. denom cannot be
                        // 0, since a near vertex has view depth at most 1023 and a far one at
                        // least 1024.
                        case 4: {
                            int denom = clipScratch[8] - clipScratch[5];
                            int u = (clipScratch[6] + (2048 - clipScratch[8]) * (clipScratch[6] - clipScratch[3]) / denom) << 7;
                            int v = (clipScratch[7] + (2048 - clipScratch[8]) * (clipScratch[7] - clipScratch[4]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            // The facing test uses A, B and clip0 with the same sign rule as
                            // unclipped faces.
                            if ((bx - ax) * (vClip0 - by) - (by - ay) * (uClip0 - bx) <= 0) {
                                denom = clipScratch[8] - clipScratch[2];
                                u = (clipScratch[6] + (2048 - clipScratch[8]) * (clipScratch[6] - clipScratch[0]) / denom) << 7;
                                v = (clipScratch[7] + (2048 - clipScratch[8]) * (clipScratch[7] - clipScratch[1]) / denom) << 7;

                                int uClip1 = u / 2048 + 64;
                                int vClip1 = v / 2048 + 64;

                                // Each triangle is skipped only when all three of its vertices lie
                                // beyond the same side of the 0 to 128 square.
                                if ((ax >= 0 || bx >= 0 || uClip0 >= 0) && (ay >= 0 || by >= 0 || vClip0 >= 0) &&
                                        (ax <= 128 || bx <= 128 || uClip0 <= 128) && (ay <= 128 || by <= 128 || vClip0 <= 128)) {
                                    fillTriangle(graphics, ax, ay, bx, by, uClip0, vClip0, model[colorOffset]);
                                }
                                if ((ax >= 0 || uClip1 >= 0 || uClip0 >= 0) && (ay >= 0 || vClip1 >= 0 || vClip0 >= 0) &&
                                        (ax <= 128 || uClip1 <= 128 || uClip0 <= 128) && (ay <= 128 || vClip1 <= 128 || vClip0 <= 128)) {
                                    fillTriangle(graphics, uClip1, vClip1, ax, ay, uClip0, vClip0, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                        // Only A is near: clip0 lies on A to B and clip1 on A to C, giving the
                        // triangles clip0, B, C and clip1, clip0, C.
                        case 1: {
                            int denom = clipScratch[2] - clipScratch[5];
                            int u = (clipScratch[0] + (2048 - clipScratch[2]) * (clipScratch[0] - clipScratch[3]) / denom) << 7;
                            int v = (clipScratch[1] + (2048 - clipScratch[2]) * (clipScratch[1] - clipScratch[4]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            if ((bx - uClip0) * (cy - by) - (by - vClip0) * (cx - bx) <= 0) {
                                denom = clipScratch[2] - clipScratch[8];
                                u = (clipScratch[0] + (2048 - clipScratch[2]) * (clipScratch[0] - clipScratch[6]) / denom) << 7;
                                v = (clipScratch[1] + (2048 - clipScratch[2]) * (clipScratch[1] - clipScratch[7]) / denom) << 7;

                                int uClip1 = u / 2048 + 64;
                                int vClip1 = v / 2048 + 64;

                                if ((uClip0 >= 0 || bx >= 0 || cx >= 0) && (vClip0 >= 0 || by >= 0 || cy >= 0) &&
                                        (uClip0 <= 128 || bx <= 128 || cx <= 128) && (vClip0 <= 128 || by <= 128 || cy <= 128)) {
                                    fillTriangle(graphics, uClip0, vClip0, bx, by, cx, cy, model[colorOffset]);
                                }
                                if ((uClip0 >= 0 || uClip1 >= 0 || cx >= 0) && (vClip0 >= 0 || vClip1 >= 0 || cy >= 0) &&
                                        (uClip0 <= 128 || uClip1 <= 128 || cx <= 128) && (vClip0 <= 128 || vClip1 <= 128 || cy <= 128)) {
                                    fillTriangle(graphics, uClip1, vClip1, uClip0, vClip0, cx, cy, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                        // B and C are near: each is moved along its edge toward A, which leaves
                        // the single triangle A, clip0, clip1.
                        case 6: {
                            int denom = clipScratch[5] - clipScratch[2];
                            int u = (clipScratch[3] + (2048 - clipScratch[5]) * (clipScratch[3] - clipScratch[0]) / denom) << 7;
                            int v = (clipScratch[4] + (2048 - clipScratch[5]) * (clipScratch[4] - clipScratch[1]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            denom = clipScratch[8] - clipScratch[2];
                            u = (clipScratch[6] + (2048 - clipScratch[8]) * (clipScratch[6] - clipScratch[0]) / denom) << 7;
                            v = (clipScratch[7] + (2048 - clipScratch[8]) * (clipScratch[7] - clipScratch[1]) / denom) << 7;

                            int uClip1 = u / 2048 + 64;
                            int vClip1 = v / 2048 + 64;

                            if ((uClip0 - ax) * (vClip1 - vClip0) - (vClip0 - ay) * (uClip1 - uClip0) <= 0) {
                                if ((ax >= 0 || uClip0 >= 0 || uClip1 >= 0) && (ay >= 0 || vClip0 >= 0 || vClip1 >= 0) &&
                                        (ax <= 128 || uClip0 <= 128 || uClip1 <= 128) && (ay <= 128 || vClip0 <= 128 || vClip1 <= 128)) {
                                    fillTriangle(graphics, ax, ay, uClip0, vClip0, uClip1, vClip1, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                        // Only B is near: clip0 lies on B to A and clip1 on B to C, giving the
                        // triangles A, clip0, clip1 and A, clip1, C.
                        case 2: {
                            int denom = clipScratch[5] - clipScratch[2];
                            int u = (clipScratch[3] + (2048 - clipScratch[5]) * (clipScratch[3] - clipScratch[0]) / denom) << 7;
                            int v = (clipScratch[4] + (2048 - clipScratch[5]) * (clipScratch[4] - clipScratch[1]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            if ((uClip0 - ax) * (cy - vClip0) - (vClip0 - ay) * (cx - uClip0) <= 0) {
                                denom = clipScratch[5] - clipScratch[8];
                                u = (clipScratch[3] + (2048 - clipScratch[5]) * (clipScratch[3] - clipScratch[6]) / denom) << 7;
                                v = (clipScratch[4] + (2048 - clipScratch[5]) * (clipScratch[4] - clipScratch[7]) / denom) << 7;

                                int uClip1 = u / 2048 + 64;
                                int vClip1 = v / 2048 + 64;

                                if ((ax >= 0 || uClip0 >= 0 || uClip1 >= 0) && (ay >= 0 || vClip0 >= 0 || vClip1 >= 0) &&
                                        (ax <= 128 || uClip0 <= 128 || uClip1 <= 128) && (ay <= 128 || vClip0 <= 128 || vClip1 <= 128)) {
                                    fillTriangle(graphics, ax, ay, uClip0, vClip0, uClip1, vClip1, model[colorOffset]);
                                }
                                if ((ax >= 0 || uClip1 >= 0 || cx >= 0) && (ay >= 0 || vClip1 >= 0 || cy >= 0) &&
                                        (ax <= 128 || uClip1 <= 128 || cx <= 128) && (ay <= 128 || vClip1 <= 128 || cy <= 128)) {
                                    fillTriangle(graphics, ax, ay, uClip1, vClip1, cx, cy, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                        // A and C are near: each is moved along its edge toward B, which leaves
                        // the single triangle clip0, B, clip1.
                        case 5: {
                            int denom = clipScratch[2] - clipScratch[5];
                            int u = (clipScratch[0] + (2048 - clipScratch[2]) * (clipScratch[0] - clipScratch[3]) / denom) << 7;
                            int v = (clipScratch[1] + (2048 - clipScratch[2]) * (clipScratch[1] - clipScratch[4]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            denom = clipScratch[8] - clipScratch[5];
                            u = (clipScratch[6] + (2048 - clipScratch[8]) * (clipScratch[6] - clipScratch[3]) / denom) << 7;
                            v = (clipScratch[7] + (2048 - clipScratch[8]) * (clipScratch[7] - clipScratch[4]) / denom) << 7;

                            int uClip1 = u / 2048 + 64;
                            int vClip1 = v / 2048 + 64;

                            if ((bx - uClip0) * (vClip1 - by) - (by - vClip0) * (uClip1 - bx) <= 0) {
                                if ((uClip0 >= 0 || bx >= 0 || uClip1 >= 0) && (vClip0 >= 0 || by >= 0 || vClip1 >= 0) &&
                                        (uClip0 <= 128 || bx <= 128 || uClip1 <= 128) && (vClip0 <= 128 || by <= 128 || vClip1 <= 128)) {
                                    fillTriangle(graphics, uClip0, vClip0, bx, by, uClip1, vClip1, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                        // A and B are near: each is moved along its edge toward C, which leaves
                        // the single triangle clip0, clip1, C.
                        case 3: {
                            int denom = clipScratch[2] - clipScratch[8];
                            int u = (clipScratch[0] + (2048 - clipScratch[2]) * (clipScratch[0] - clipScratch[6]) / denom) << 7;
                            int v = (clipScratch[1] + (2048 - clipScratch[2]) * (clipScratch[1] - clipScratch[7]) / denom) << 7;

                            int uClip0 = u / 2048 + 64;
                            int vClip0 = v / 2048 + 64;

                            denom = clipScratch[5] - clipScratch[8];
                            u = (clipScratch[3] + (2048 - clipScratch[5]) * (clipScratch[3] - clipScratch[6]) / denom) << 7;
                            v = (clipScratch[4] + (2048 - clipScratch[5]) * (clipScratch[4] - clipScratch[7]) / denom) << 7;

                            int uClip1 = u / 2048 + 64;
                            int vClip1 = v / 2048 + 64;

                            if ((uClip1 - uClip0) * (cy - vClip1) - (vClip1 - vClip0) * (cx - uClip1) <= 0) {
                                if ((uClip0 >= 0 || uClip1 >= 0 || cx >= 0) && (vClip0 >= 0 || vClip1 >= 0 || cy >= 0) &&
                                        (uClip0 <= 128 || uClip1 <= 128 || cx <= 128) && (vClip0 <= 128 || vClip1 <= 128 || cy <= 128)) {
                                    fillTriangle(graphics, uClip0, vClip0, uClip1, vClip1, cx, cy, model[colorOffset]);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            } else if ((bx - ax) * (cy - by) - (by - ay) * (cx - bx) <= 0 &&
                    (ax >= 0 || bx >= 0 || cx >= 0) && (ay >= 0 || by >= 0 || cy >= 0) &&
                    (ax <= 128 || bx <= 128 || cx <= 128) && (ay <= 128 || by <= 128 || cy <= 128)) {
                fillTriangle(graphics, ax, ay, bx, by, cx, cy, model[colorOffset]);
            }

            ++faceIndex;
            colorOffset++;
        }
    }

    /**
     * Projects pointCount + 1 points with drawModel's camera math, without any base offset, and
     * joins neighbours with pointCount lines, skipping any segment with a near end. When there is
     * more than one segment and the last one is drawn, a filled circle is drawn at its end. Mode 1
     * uses a fixed color and flattens every point to height 0.
     */
    static void drawPolyline(Graphics graphics, int[] pointArray, int pointCount, int color, int mode) {
        int cachedX = 0;
        int cachedZ = 0;
        int fraction = 0;
        // A negative clampedY means no point has passed y = 321 yet.
        int clampedY = -1;
        // After the projection loop this holds the depth of the last point, which sets the size of
        // the end circle.
        int prevZ = 256;

        if (pointCount < 1) {
            return;
        }

        int sin = sineTable[heading & 255] >> 8;
        int cos = sineTable[(heading + 64) & 255] >> 8;
        int sinPitch = sineTable[pitch & 255] >> 2;
        int cosPitch = sineTable[(pitch + 64) & 255] >> 2;

        int[] projected = projectedPoints;

        if (mode == 1) {
            color = 0xFFACA074;
        }

        // The loop includes index pointCount, so pointArray needs pointCount + 1 triples, and
        // projectedPoints with a stride of 2 allows at most 225 points.
        for (int i = 0; i < pointCount + 1; i++) {
            int worldX = pointArray[i * 3] - cameraX;
            int worldY = pointArray[i * 3 + 1];
            int worldZ = pointArray[i * 3 + 2];

            // once the line passes y = 321 all following points are pinned to that crossing
            if (worldY > 321 && clampedY < 0) {
                // fraction is the share, out of 256, of the segment from the previous point at
                // which y reaches 321. A previous y of 300 and a current y of 342 give (21 << 8) /
                // 42 = 128, the midpoint. The first point must not already lie past 321, because
                // that case reads the point before index 0.
                fraction = (321 - pointArray[(i - 1) * 3 + 1] << 8) / (worldY - pointArray[(i - 1) * 3 + 1]);
                cachedX = ((pointArray[i * 3] - pointArray[(i - 1) * 3]) * fraction >> 8) +
                        pointArray[(i - 1) * 3];
                cachedZ = ((pointArray[i * 3 + 2] - pointArray[(i - 1) * 3 + 2]) * fraction >> 8) +
                        pointArray[(i - 1) * 3 + 2];
                clampedY = 321;
            }

            // Every point after the crossing reuses its x and z, so the remaining segments all
            // collapse onto that one spot.
            if (clampedY >= 0) {
                worldX = cachedX - cameraX;
                worldY = clampedY;
                worldZ = cachedZ;
            }

            worldY -= cameraY;

            int pitchX = (worldX * sinPitch - worldY * cosPitch) >> 8;
            int pitchZ = worldX * cosPitch + worldY * sinPitch;

            // Mode 1 zeroes the height after the pitch step, which does not use the height.
            if (mode == 1) {
                worldZ = 0;
            }

            worldZ = (worldZ + cameraHeight) << 6;

            int projX = pitchX * cos + worldZ * sin;
            prevZ = pitchX * sin - worldZ * cos + cameraDepth;

            // This uses the same near limit as drawModel, marking only the x slot.
            if (prevZ < 131072) {
                projected[i << 1] = Integer.MIN_VALUE;
            } else {
                projected[i << 1] = 128 * pitchZ / prevZ + 64;
                projected[(i << 1) + 1] = projX * 128 / prevZ + 64;
            }
        }

        graphics.setColor(color);

        for (int i = 0; i < pointCount; i++) {
            // A segment is drawn only when both of its ends were projected.
            if (projected[i << 1] != Integer.MIN_VALUE &&
                    projected[(i + 1) << 1] != Integer.MIN_VALUE) {

                graphics.drawLine(projected[i << 1], projected[(i << 1) + 1],
                        projected[(i + 1) << 1], projected[((i + 1) << 1) + 1]);

                if (pointCount != 1 && i == pointCount - 1) {
                    // dotSize shrinks with depth: prevZ = 1228800 gives 12288000 / 1228800 = 10
                    // pixels, and the near limit 131072 gives 93. prevZ is never below that limit
                    // here, because the last point was projected, and the circle is centred on
                    // that point.
                    int dotSize = 96000 * 128 / prevZ;
                    graphics.fillArc(projected[(i + 1) << 1] - dotSize / 2,
                            projected[((i + 1) << 1) + 1] - dotSize / 2,
                            dotSize, dotSize, 0, 360);
                }
            }
        }
    }
}
