/**
 * Simulates and draws one car in a lap race, either the player's car (kind 0) or a computer-driven
 * opponent (kind 1). Each frame update() first lets the action lock expire. For the player it then
 * checks walls and reads input; for an opponent it runs the AI and resolves contact with the
 * player. Both paths end in applySpeed, which blends energy towards targetSpeed, turns it through
 * the steer angle into lateral and forward motion, wraps segments and laps in moveForward, and
 * classifies road-edge overlap in updateFlags for the next frame. A position is a segment index
 * (track), a 0..1023 offset within it (segPos) and a signed lateral offset; projectToScreen stores
 * the screen coordinates that draw and drawPosition later read. Many fields are static and so
 * shared by every car, including steerAnim, the queued effect, the boost and charge timers, the
 * threshold indices and the cue timers.
 */
final class RaceEntity {

    /**
     * kind 0 takes the player branches in update, draw, triggerEvent, moveForward and applySpeed;
     * kind 1 takes the opponent branches.
     */
    RaceEntity(int kind) {
        this.kind = kind;
    }

    /**
     * With kind -1 draw draws nothing, while update still takes its opponent branch.
     */
    RaceEntity() {
        kind = -1;
    }

    // Resolves an overlap between this car and the player's car by pushing both apart.
    private boolean collideWithPlayer() throws Exception {
        RaceEntity other = GameScreen.player;

        // A car that is parked, inactive or still action-locked from an earlier knock takes no new
        // contact until updateCooldown clears the lock.
        if (!active || actionLocked || spinning) {
            return false;
        }

        if (GameScreen.raceOver) {
          return false;
        }

        // A cheap reject on the stored screenX values, made before any size or distance work.
        if (Math.abs(screenX - other.screenX) > 100) {
            return false;
        }

        // sizes[steerAnim + 5] is the body's extent on the low-lateral side for the shared
        // steering frame (steerAnim is clamped to -5..5, so the index is 0..10), and sizes[11] is
        // the body length, halved below.
        int i1 = sizes[steerAnim + 5];
        int j1 = sizes[11];
        int k1 = other.sizes[steerAnim + 5];
        int l1 = other.sizes[11];
        int i2 = j1 >> 1;
        int j2 = l1 >> 1;
        // segDist is this car's signed lead over the player in segPos units (1024 per segment),
        // taken the short way round the loop.
        int segDist = trackDistance(track, segPos, other.track, other.segPos);
        int zDist = segDist + i2;
        // k3 adds the two cars' low-side extents, so xDist is negative exactly when the lateral
        // gap is smaller than that sum.
        int k3 = i1 + k1;
        int xDist = Math.abs(lateral - other.lateral) - k3;
        if (xDist > 0) {
            return false;
        }

        // Longitudinal overlap: with both lengths 400 (halves 200) and segDist 300, zDist = 500,
        // k2 = |500 - 200| = 300, k19 = 400, so zDist2 = -100, an overlap of 100.
        int k2 = Math.abs(zDist - j2);
        int k19 = i2 + j2;
        int zDist2 = k2 - k19;
        if (zDist2 > 0) {
            return false;
        }

        // Both overlaps are negative here; the cars are pushed apart along whichever axis needs
        // the smaller correction.
        if (Math.abs(zDist2) < Math.abs(xDist)) {
            // i3 is half of the negative overlap, so moveForward(-i3) moves a car forward. The car
            // ahead gets event 3 (a speed gain below the threshold) and the car behind gets event
            // 0 (a speed cut).
            int i3 = zDist2 >> 1;
            if (segDist > 0) {
                moveForward(-i3);
                triggerEvent(3);
                other.moveForward(i3);
                other.triggerEvent(0);
            } else {
                moveForward(i3);
                triggerEvent(0);
                other.moveForward(-i3);
                other.triggerEvent(3);
            }
        } else {
            // j3 is half the negative lateral overlap, so subtracting j3 - 50 adds |j3| + 50. With
            // xDist -60, j3 = -30 and each car moves 80 outward: 160 of separation for 60 of
            // overlap.
            int j3 = xDist >> 1;
            // The car with the larger lateral value moves further up and gets event 1; the lower
            // car moves down and gets event 2.
            if (other.lateral < lateral) {
                lateral -= j3 - 50;
                triggerEvent(1);
                other.lateral += j3 - 50;
                other.triggerEvent(2);
            } else {
                lateral += j3 - 50;
                triggerEvent(2);
                other.lateral -= j3 - 50;
                other.triggerEvent(1);
            }
        }
        // update calls this for every active opponent and ignores the returned flag.
        return true;
    }

    // Keeps the player's car inside the walls of the current track segment.
    private void checkTrackEdges() throws Exception {
        // j6 and j8 are the car body's low-side and high-side edges in lateral units.
        int i1 = sizes[steerAnim + 5];
        int j1 = sizes[5 - steerAnim];
        int j6 = lateral - i1;
        int j8 = lateral + j1;
        // edgeState comes from updateFlags on the previous applySpeed, so walls are judged against
        // last frame's overlap.
        if (edgeState != 0) {
            // The low two bits of the segment's byte mark walls: bit 0 (value 1 or 3) on the low
            // side and bit 1 (value 2 or 3) on the high side.
            int i9 = GameScreen.byteDataA[track] & 3;
            boolean flag3 = i9 == 3 || i9 == 1;
            boolean flag = i9 == 3 || i9 == 2;
            if (kind == 0) {
                if (edgeSide == 1 && flag3) {
                    // This places the body's low edge exactly at -horizonOffset.
                    lateral = i1 - GameScreen.horizonOffset;
                    triggerEvent(4);
                    steerVelocity = 0;
                    // The steering is reversed and cut to a sixteenth, a small rebound off the
                    // wall; the arithmetic shift rounds down, so a steer of 100 becomes -7.
                    steerTarget = -steerTarget >> 4;
                    steer = -steer >> 4;
                }
                if (edgeSide == 2 && flag) {
                    lateral = GameScreen.horizonOffset - j1;
                    triggerEvent(5);
                    steerVelocity = 0;
                    steerTarget = -steerTarget >> 4;
                    steer = -steer >> 4;
                }
            }
        }
        if (kind == 0) {
            // Bits 2 and 3 mark inner barriers whose positions are animOffsets[track][0] (low
            // side) and [1] (high side). Both are ignored while in the pit.
            int i10 = GameScreen.byteDataA[track] & 4;
            int l10 = GameScreen.byteDataA[track] & 8;
            if (GameScreen.inPit) {
                i10 = 0;
                l10 = 0;
            }
            if (i10 != 0) {
                int j11;
                // If the next segment also has a low barrier, k11 is how far that barrier moves
                // inward. For example, with 100 now and 200 next, k11 is -100, and event 4 fires
                // once the low edge is below 150, halfway into the step.
                boolean flag1 = (GameScreen.byteDataA[(track + 1) % GameScreen.segmentCount] & 4) != 0;
                j11 = flag1 ? GameScreen.animOffsets[(track + 1) % GameScreen.segmentCount][0] : GameScreen.animOffsets[track][0];
                int k11 = GameScreen.animOffsets[track][0] - j11;
                if (k11 < 0 && GameScreen.animOffsets[track][0] - j6 > k11 >> 1) {
                    triggerEvent(4);
                }
                // Hard clamp: the low edge is set onto the barrier and steering is zeroed, so the
                // car cannot drift through it.
                if (j6 < GameScreen.animOffsets[track][0]) {
                    lateral = GameScreen.animOffsets[track][0] + i1;
                    triggerEvent(4);
                    steerTarget = 0;
                    steer = 0;
                }
            }
            if (l10 != 0) {
                int i12;
                // This mirrors the low-side barrier check for the high side, using column 1 and
                // event 5.
                boolean flag2 = (GameScreen.byteDataA[(track + 1) % GameScreen.segmentCount] & 8) != 0;
                i12 = flag2 ? GameScreen.animOffsets[(track + 1) % GameScreen.segmentCount][1] : GameScreen.animOffsets[track][1];
                int j12 = GameScreen.animOffsets[track][1] - i12;
                if (j12 > 0 && GameScreen.animOffsets[track][1] - j8 < j12 >> 1) {
                    triggerEvent(5);
                }
                if (j8 > GameScreen.animOffsets[track][1]) {
                    lateral = GameScreen.animOffsets[track][1] - j1;
                    triggerEvent(5);
                    steerTarget = 0;
                    steer = 0;
                }
            }
        }
    }

    /**
     * Applies one contact reaction and then ignores all others until updateCooldown counts
     * actionTimer down. The codes are 0 for the rear car and 3 for the front car in a bump, 1 and
     * 2 for side contact with another car on the low and the high side, and 4 and 5 for the low
     * and the high wall or barrier.
     */
    private void triggerEvent(int i1) {
        if (actionLocked) {
            return;
        }
        actionLocked = true;
        actionType = i1;
        actionCooldown = Config.cooldownFrames;
        // Mode 5 makes updateRacing hold the opponent's knocked steer until actionCooldown runs
        // out.
        if (kind != 0) {
            mode = 5;
        }
        if (i1 == 1) {
            if (kind == 0) {
                queueEffect(4, Config.hitSoundLength, false, 10);
                GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
                // The 10% speed cut applies only above toTicks(50), so slow cars keep their speed.
                if (energy > GameScreen.toTicks(50)) {
                    energy = energy * 90 / 100;
                }
                if (kind == 0) {
                    cueTimer1 = 9;
                }
            }
        } else if (i1 == 2) {
            if (kind == 0) {
                queueEffect(5, Config.hitSoundLength, false, 10);
                GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
                if (energy > GameScreen.toTicks(50)) {
                    energy = energy * 90 / 100;
                }
                if (kind == 0) {
                    cueTimer2 = 9;
                }
            }
        } else if (i1 == 5) {
            if (kind == 0) {
                queueEffect(5, Config.hitSoundLength, false, 10);
                GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
                // A high-side hit moves the player down by its low-side extent plus frontPad.
                lateral += -sizes[steerAnim + 5] - frontPad;
                if (energy > GameScreen.toTicks(50)) {
                    energy = energy * 80 / 100;
                }
                cueTimer2 = 9;
            }
        } else if (i1 == 4) {
            if (kind == 0) {
                queueEffect(4, Config.hitSoundLength, false, 10);
                GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
                // A low-side hit moves the player up by its low-side extent minus frontPad.
                lateral += sizes[steerAnim + 5] - frontPad;
                if (energy > GameScreen.toTicks(50)) {
                    energy = energy * 80 / 100;
                }
                cueTimer1 = 9;
            }
        } else if (i1 == 0) {
            // The rear car in a bump keeps 80% of its energy, but only while above toTicks(50).
            if (energy > GameScreen.toTicks(50)) {
                energy = energy * 80 / 100;
            }
            if (kind == 0) {
                cueTimer0 = 9;
            }
            GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
        } else if (i1 == 3) {
            // The front car in a bump gains 10% (for example 1000 becomes 1100), but only while
            // below toTicks(50).
            if (energy < GameScreen.toTicks(50)) {
                energy = energy * 110 / 100;
            }
            if (kind == 0) {
                cueTimer3 = 9;
            }
            GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
        }
        // The lock lasts for actionTimer; actionCooldown, set above, is the separate countdown
        // that opponents use in mode 5.
        actionTimer = Config.actionTime;
    }

    /**
     * Projects the car for segment i1 by offsetting that segment's projected start
     * (projX/projY/projZ) by per-segment slopes times segPos, then dividing by depth. At depth
     * zero or less the car is behind the camera: the method returns false and keeps the previous
     * screen values.
     */
    final boolean projectToScreen(int i1) {
        int j1 = GameBase.scaled(GameScreen.segmentSlopeY[i1] * segPos) + GameScreen.projZ[i1];
        if (j1 <= 0) {
            return false;
        }
        int k1 = (GameBase.scaled(GameScreen.segmentPitch[i1] * segPos) + lateral) + GameScreen.projX[i1];
        int l1 = GameBase.scaled(GameScreen.segmentScaleY[i1] * segPos) + GameScreen.projY[i1];
        // This is a perspective divide around the screen centre and horizon; a larger focalLength
        // spreads the image.
        int i2 = SoundConstants.centerX + (k1 * GameScreen.focalLength) / j1;
        int j2 = GameScreen.horizonY - (l1 * GameScreen.focalLength) / j1;
        int k2 = GameBase.scaleRatio(1024 - GameScreen.gridWidth2);
        // The size falls with the square of depth. k2 / j1 is an integer division done before
        // squaring, so small ratios lose precision.
        int l2 = GameBase.scaled(k2 / j1 * (k2 / j1)) * 5;
        // The stored x, y and size are what draw, drawPosition and drawSprite use, so this must
        // run before them each frame.
        prevLateralOffset = i2;
        pitch = j2;
        shadowSize = l2;
        return true;
    }

    /**
     * Uses the screen position from projectToScreen. The player draws its own sprite, and an
     * opponent picks a scaled animation by size.
     */
    final void draw() throws Exception {
        switch (kind) {
        case 0:
            drawEntity(prevLateralOffset, pitch);
            break;

        case 1:
            chooseAnim(prevLateralOffset, pitch, shadowSize);
            break;

        default:
            break;
        }
    }

    /**
     * Maps elapsed time linearly onto frames: with 8 frames, 30 of 60 gives frame 4. Past the end
     * the last frame is held and the method returns true. duration is a divisor and must not be
     * zero.
     */
    private static boolean drawAnimFrame(MenuPanel menu, int animIndex, int x, int y, int elapsed, int duration) {
        boolean wrapped = false;
        int frameCount = menu.animation.frameCount(animIndex);
        int frame = elapsed * frameCount / duration;
        if (frame > frameCount - 1) {
            frame = frameCount - 1;
            wrapped = true;
        }
        menu.animation.drawAnimFrame(GameBase.graphics, animIndex, frame, x, y, 0, 0, 0);
        return wrapped;
    }

    /**
     * The effect queue has a single slot. A new effect replaces the current one only when the slot
     * is empty (-1) or its priority number is lower; clearQueuedEffect sets 100, so any priority
     * below 100 then wins.
     */
    private static void queueEffect(int type, int i1, boolean flag, int j1) {
        if (queuedEffect == -1 || queuedPriority > j1) {
            queuedEffect = type;
            queuedFrame = 0;
            queuedLength = i1;
            queuedLoop = flag;
            queuedPriority = j1;
        }
    }

    private static void drawQueuedEffect(int x, int y) {
        if (queuedEffect >= 0) {
            drawAnimFrame(animSet, queuedEffect, x, y, queuedFrame, queuedLength);
        }
    }

    /**
     * The frame advances in the same time units as the length. A looping effect keeps its
     * overshoot: with length 10, frame 8 and step 5, it goes to 13 and then wraps to 3. Otherwise
     * it clears.
     */
    private static void advanceQueuedEffect(int i1) {
        if (queuedEffect >= 0) {
            queuedFrame += i1;
            if (queuedFrame > queuedLength) {
                if (queuedLoop) {
                    queuedFrame -= queuedLength;
                } else {
                    clearQueuedEffect();
                }
            }
        }
    }

    static void clearQueuedEffect() {
        queuedEffect = -1;
        queuedFrame = 0;
        queuedPriority = 100;
    }

    /**
     * Configures objects[idx], which need not be this object, as an opponent. Per-car values come
     * from a 9-wide particleConfig row: columns 2 and 3 are gains, 5 is overtakeChance, 7 is skill
     * and 8 is boostFactor. The colour comes from the 4-wide carData row of the player's car
     * model.
     */
    public final void setupOpponent(int idx) {
        int playerModel = GameScreen.player.carModel;
        int offset = playerModel * 4;
        int colorIdx = Config.carData[offset];
        GameScreen.objects[idx].kind = 1;
        GameScreen.loadCarData(colorIdx, GameScreen.objects[idx]);
        GameScreen.objects[idx].active = true;
        GameScreen.objects[idx].mode = 0;
        GameScreen.objects[idx].carModel = playerModel;
        int labelsLen = GameScreen.labels.length;
        GameScreen.objects[idx].name = idx < labelsLen ? GameScreen.labels[idx] : "UNKNOW";
        // The table percentages become fixed-point fractions of unitScale: 50 gives unitScale / 2.
        GameScreen.objects[idx].steerGain = GameBase.unitScale * Config.particleConfig[idx * 9 + 2] / 100;
        GameScreen.objects[idx].followGain = GameBase.unitScale * Config.particleConfig[idx * 9 + 3] / 100;
        GameScreen.objects[idx].paceFactor = 80;
        GameScreen.objects[idx].overtakeChance = Config.particleConfig[idx * 9 + 5];
        int rnd = GameBase.randomRange(0, 100);
        int overtakeMully = 0;
        if (rnd < overtakeChance) {
            overtakeMully = GameBase.randomRange(-5, 6);
        }
        GameScreen.objects[idx].skill = Config.particleConfig[idx * 9 + 7] + overtakeMully;
        // Skill is scaled by 2/3 for column 0, 3/4 for column 1 and 4/5 otherwise (frameTimer
        // selects in the compact layout), then by 90%, and is clamped to 0..100. A base of 90 in
        // column 0 gives 60 and then 54.
        if (!GameScreen.compactLayout && GameScreen.currentCol == 0 || GameScreen.compactLayout && GameScreen.frameTimer == 0) {
            GameScreen.objects[idx].skill = GameScreen.objects[idx].skill * 2 / 3;
        } else if (!GameScreen.compactLayout && GameScreen.currentCol == 1 || GameScreen.compactLayout && GameScreen.frameTimer == 1) {
            GameScreen.objects[idx].skill = GameScreen.objects[idx].skill * 3 / 4;
        } else {
            GameScreen.objects[idx].skill = GameScreen.objects[idx].skill * 4 / 5;
        }
        GameScreen.objects[idx].skill = GameScreen.objects[idx].skill * 90 / 100;
        if (GameScreen.objects[idx].skill < 0) {
            GameScreen.objects[idx].skill = 0;
        }
        if (GameScreen.objects[idx].skill > 100) {
            GameScreen.objects[idx].skill = 100;
        }
        GameScreen.objects[idx].straightAnim = Config.carData[(idx / 2 % 1) * 4 + 2];
        GameScreen.objects[idx].slideAnim = Config.carData[(idx / 2 % 1) * 4 + 3];
        GameScreen.objects[idx].boostFactor = Config.particleConfig[idx * 9 + 8];
    }

    /**
     * Resets the objects entry at this car's slot index, which may be a different object from
     * this.
     */
    private void resetOpponent() {
        GameScreen.objects[slot].kind = 1;
        GameScreen.objects[slot].active = true;
        GameScreen.objects[slot].mode = 0;
        GameScreen.objects[slot].recovering = false;
    }

    // Places all cars on the starting grid and initialises the player's race state.
    static void layoutGrid() {
        // Cars start on the final segment with starting set, so moveForward clears starting
        // instead of counting a lap when they first cross segment 0.
        int finalTrack = GameScreen.segmentCount - 1;
        // Grid rows alternate a quarter of horizonOffset to each side of the centre.
        int lateralOffset = GameScreen.horizonOffset >> 2;
        // z is passed to startAnim as a forward move, so each -2048 places the next row two
        // segments further back.
        int z = 0;
        GameBase.logLine("/2");
        for (int slot = 0; slot < GameScreen.cars.length; slot++) {
            GameScreen.cars[slot] = null;
        }
        if (GameScreen.compactLayout) {
            GameScreen.currentSetup = GameScreen.carOwned;
            // In the compact layout, objects[1..] fill cars[0..] in order, one grid row each.
            for (int i3 = 0; i3 < GameScreen.cars.length - 1 && i3 < GameScreen.objects.length - 1; i3++) {
                GameScreen.cars[i3] = GameScreen.objects[i3 + 1];
                GameScreen.cars[i3].startAnim(0, finalTrack, 512, (i3 % 2 == 0 ? lateralOffset : -lateralOffset), z);
                GameScreen.cars[i3].resetOpponent();
                GameScreen.cars[i3].rank = i3;
                z -= 2048;
            }

            byte otherTeam = GameScreen.levelFlags[0];
            // The team-mate index is drawn at random and bumped to the other value modulo 2 when
            // it equals levelFlags[0].
            int teamid = GameBase.randomRange(0, 2);
            if (teamid == otherTeam) {
                teamid++;
                teamid %= 2;
            }
            if (!GameScreen.demoMode || GameScreen.extraCount != 0) {
                // Indices below 2 map to slots 0 and 1, and higher indices map to index + 8; the
                // player's slot at the same step follows the same rule.
                GameScreen.cars[0].slot = teamid < 2 ? teamid : teamid + 10 - 2;
                GameScreen.cars[0].name = GameScreen.labels[GameScreen.cars[0].slot];
                System.out.println("TEAM MATE NAME: " + GameScreen.cars[0].name);
                // The team mate reads a 13-wide effectConfig row instead of the particleConfig row
                // that setupOpponent uses.
                GameScreen.cars[0].carModel = Config.effectConfig[teamid * 13 + 1];
                GameScreen.cars[0].steerGain = GameBase.unitScale * Config.effectConfig[teamid * 13 + 6] / 100;
                GameScreen.cars[0].followGain = GameBase.unitScale * Config.effectConfig[teamid * 13 + 7] / 100;
                GameScreen.cars[0].paceFactor = Config.effectConfig[teamid * 13 + 10];
                GameScreen.cars[0].overtakeChance = Config.effectConfig[teamid * 13 + 9];
                GameScreen.cars[0].skill = Config.effectConfig[teamid * 13 + 11];
                GameScreen.cars[0].boostFactor = Config.effectConfig[teamid * 13 + 12];
            }
            GameScreen.player.rank = GameScreen.defaultCount;
            GameScreen.player.carModel = GameScreen.levelFlags[1];
            // This placement is replaced by the startAnim call after the swap below.
            GameScreen.player.startAnim(0, finalTrack, 512, (GameScreen.player.rank % 2 == 0 ? lateralOffset : -lateralOffset), z);
            if (GameScreen.demoMode) {
                GameScreen.player.carModel = GameScreen.levelSize;
            }
            GameScreen.player.slot = otherTeam < 2 ? otherTeam : otherTeam + 10 - 2;
            // The player takes grid position defaultCount. The car that held it moves to the last
            // row, and z is reset so that the player starts at the row matching its rank.
            if (GameScreen.defaultCount != GameScreen.cars.length - 1) {
                GameScreen.cars[GameScreen.defaultCount].rank = GameScreen.cars.length - 1;
                GameScreen.cars[GameScreen.defaultCount].startAnim(0, finalTrack, 512, (GameScreen.cars.length - 1) % 2 == 0 ? lateralOffset : -lateralOffset, z);
                z = GameScreen.defaultCount * -2048;
                GameScreen.cars[GameScreen.cars.length - 1] = GameScreen.cars[GameScreen.defaultCount];
                GameScreen.cars[GameScreen.defaultCount] = GameScreen.player;
            } else {
                GameScreen.cars[GameScreen.cars.length - 1] = GameScreen.player;
            }
            GameScreen.player.startAnim(0, finalTrack, 512, (GameScreen.player.rank % 2 == 0 ? lateralOffset : -lateralOffset), z);
        } else {
            GameScreen.currentSetup = GameScreen.carFlags;
            GameScreen.player.slot = GameScreen.playerSlot;
            // On the first race the player's slot moves to the end of driverOrder, so the player
            // starts from the back.
            if (GameScreen.racesRun == 0) {
                for (int i = 0; i < GameScreen.driverOrder.length; i++) {
                    if (GameScreen.player.slot == GameScreen.driverOrder[i]) {
                        int j = GameScreen.driverOrder[i];
                        int k = i;
                        for (; k < GameScreen.driverOrder.length - 1; k++) {
                            GameScreen.driverOrder[k] = GameScreen.driverOrder[k + 1];
                        }
                        GameScreen.driverOrder[GameScreen.driverOrder.length - 1] = j;
                        break;
                    }
                }
            }
            for (int l = 0; l < GameScreen.driverOrder.length; l++) {
                GameScreen.objects[GameScreen.driverOrder[l]].resetOpponent();
                // In this layout cars[] holds the objects entry for the player's slot, given the
                // player's name and grid position, rather than the player object itself.
                if (GameScreen.player.slot == GameScreen.driverOrder[l]) {
                    GameScreen.player.startAnim(0, finalTrack, 512, (l % 2 == 0 ? lateralOffset : -lateralOffset), z);
                    GameScreen.player.rank = l;
                    GameScreen.objects[GameScreen.driverOrder[l]].name = GameScreen.player.name;
                    GameScreen.objects[GameScreen.driverOrder[l]].rank = l;
                    GameScreen.objects[GameScreen.driverOrder[l]].startAnim(0, finalTrack, 512, (l % 2 == 0 ? lateralOffset : -lateralOffset), z);
                    GameScreen.cars[GameScreen.player.rank] = GameScreen.objects[GameScreen.driverOrder[l]];
                } else {
                    GameScreen.cars[l] = GameScreen.objects[GameScreen.driverOrder[l]];
                    GameScreen.cars[l].startAnim(0, finalTrack, 512, (l % 2 == 0 ? lateralOffset : -lateralOffset), z);
                    GameScreen.cars[l].rank = l;
                }
                z -= 2048;
            }

        }
        // lapCount 6 gives every car one stop, on a lap from randomRange(2, 4). lapCount 8 gives 1
        // or more stops from randomRange(1, 3): a single stop is taken on lap 3, otherwise the
        // first stop is on lap 2. updateRacing acts on these when a car reaches pitEntry.
        switch (GameScreen.lapCount) {
        case 6:
            for (int i2 = GameScreen.cars.length - 1; i2 >= 0; i2--) {
                GameScreen.cars[i2].penalties = 1;
                GameScreen.cars[i2].nextTrigger = GameBase.randomRange(2, 4);
            }

            break;

        case 8:
            for (int i1 = GameScreen.cars.length - 1; i1 >= 0; i1--) {
                GameScreen.cars[i1].penalties = GameBase.randomRange(1, 3);
                if (GameScreen.cars[i1].penalties == 1) {
                    GameScreen.cars[i1].nextTrigger = 3;
                } else {
                    GameScreen.cars[i1].nextTrigger = 2;
                }
            }

            break;

        default:
            for (int j1 = GameScreen.cars.length - 1; j1 >= 0; j1--) {
                GameScreen.cars[j1].penalties = 0;
                // With Integer.MIN_VALUE, lap never equals nextTrigger, so no stop is triggered.
                GameScreen.cars[j1].nextTrigger = Integer.MIN_VALUE;
            }

            break;
        }
        GameScreen.player.reserve = GameBase.unitScale;
        // Stamina starts at half of unitScale plus a quarter per point of currentSetup[2]; setup 2
        // gives exactly unitScale.
        GameScreen.player.stamina = (GameBase.unitScale >> 1) + GameScreen.currentSetup[2] * (GameBase.unitScale >> 2);
        if (GameScreen.demoMode) {
            GameScreen.player.stamina = GameBase.unitScale;
        }
        GameScreen.player.staminaLoss = Config.stepsR[0];
        GameScreen.player.reserveLoss = Config.stepsQ[GameScreen.currentSetup[0]];
        // Each point of currentSetup[0] above 1 lowers baseOffset by laneWidth, and each point of
        // currentSetup[1] above 1 raises it by the same amount.
        GameScreen.player.baseOffset = Config.startOffset - (GameScreen.currentSetup[0] - 1) * Config.laneWidth + (GameScreen.currentSetup[1] - 1) * Config.laneWidth;
        if (GameScreen.crashFlag == 1) {
            GameScreen.player.baseOffset -= Config.crashOffset;
        }
        GameScreen.player.displayOffset = GameScreen.player.baseOffset;
        int k1 = (GameScreen.currentSetup[1] - 1) * Config.gridStagger;
        // grip loses the fraction k1 (fixed point) per point of currentSetup[1] above 1; a setting
        // of 1 leaves it unchanged.
        GameScreen.player.grip = GameScreen.player.grip - GameBase.scaled(GameScreen.player.grip * k1);
    }

    /**
     * Compares absolute progress, ((lap * segmentCount + track) << 10) + segPos, with no
     * wrap-around. With 50 segments, a one-lap difference at the same spot is 51200.
     */
    private static int positionDelta(int i1, int j1, int k1, int l1, int i2, int j2) {
        return ((i1 * GameScreen.segmentCount + j1) - (l1 * GameScreen.segmentCount + i2) << 10) + (k1 - j2);
    }

    // Signed distance along a looping track, taking the shorter way round.
    private static int trackDistance(int i1, int j1, int k1, int l1) {
        // With 10 segments, track 9 against track 1 gives i2 = 8 and wrap distance |8 - 10| = 2.
        // The wrap is shorter and i2 is positive, so the sign flips and the result is -2 segments
        // (-2048) plus the segPos difference. Equal tracks give 0.
        int i2 = i1 - k1;
        int j2 = i2 > 0 ? Math.abs(i2 - GameScreen.segmentCount) : Math.abs(i2 + GameScreen.segmentCount);
        j2 = Math.min(j2, Math.abs(i2));
        if (i2 < 0 != j2 < Math.abs(i2)) {
            j2 *= -1;
        }
        return j1 - l1 + (j2 << 10);
    }

    // AI driving: finish handling, scripted spins, pace selection and steering.
    private void updateRacing(int i1) throws Exception {
        if (!active) {
            return;
        }
        // Reaching lapCount records the finish time and retires the car.
        if (lap == GameScreen.lapCount) {
            GameScreen.finishTimes[slot] = GameScreen.raceTime;
            active = false;
            // The race ends early when the car ranked 8 finishes while the player, ranked 9, is
            // more than one lap from finishing.
            if (rank == 8 && GameScreen.player.rank == 9 && GameScreen.player.lap < GameScreen.lapCount - 1) {
                if (GameScreen.inPit) {
                    GameScreen.endRound();
                }
                GameScreen.raceOver = true;
            }
        } else {
            // Once the race is over, each remaining car is given an estimated finish: its
            // remaining segments and segPos, times 10, converted at a fixed pace of toTicks(200).
            // It then moves once at the player's speed and retires.
            if (GameScreen.raceOver) {
                int j1 = GameScreen.lapCount - 1 - lap;
                int k1 = j1 * GameScreen.segmentCount + (GameScreen.segmentCount - track);
                int i2 = ((k1 << 10) + (1024 - segPos)) * 10;
                int j2 = GameBase.divide(GameBase.scaleRatio(i2 / 1024), GameScreen.toTicks(200));
                GameScreen.finishTimes[slot] = GameScreen.raceTime + j2;
                energy = GameScreen.player.energy;
                targetSpeed = GameScreen.player.energy;
                applySpeed(i1);
                active = false;
                return;
            }
            // A positive delay not yet passed by raceTime deactivates the car, and the active
            // check at the top then returns early.
            if (delay > 0L) {
                if (delay >= GameScreen.raceTime) {
                    active = false;
                    return;
                }
            } else {
                // While parked, spinTimer counts down by frameDt. At zero the car rejoins at
                // rejoinSegment and rejoinLateral, with the same HUD bit that rank changes set,
                // and any remaining stop is moved 3 to 5 laps later.
                if (spinning) {
                    spinTimer -= GameBase.frameDt;
                    if (spinTimer <= 0L) {
                        GameScreen.hudChanges |= 0x2;
                        spinning = false;
                        startAnim(lap, GameScreen.rejoinSegment, 0, GameScreen.rejoinLateral, 0);
                        resetOpponent();
                        if (penalties > 0) {
                            nextTrigger += GameBase.randomRange(3, 5);
                        }
                    }
                    return;
                }
                if (track == GameScreen.pitEntry && lap == nextTrigger) {
                    // k2 counts segments from segmentIdx[0] to this car around the loop. Within 5
                    // segments (or exactly 5 with segPos below pitViewLimit) the stop is deferred
                    // a lap by bumping nextTrigger.
                    int k2 = track - GameScreen.segmentIdx[0];
                    if (k2 < 0) {
                        k2 += GameScreen.segmentCount;
                    }
                    if (k2 < 5 || k2 == 5 && segPos < GameScreen.pitViewLimit) {
                        nextTrigger++;
                    } else {
                        GameScreen.hudChanges |= 0x2;
                        spinning = true;
                        penalties--;
                        // The parked time is a random base plus 50 for each segment from pitEntry
                        // forward to rejoinSegment.
                        spinTimer = GameBase.randomRange(0x1f40, 0x36b1) + 50 * ((GameScreen.rejoinSegment + GameScreen.segmentCount) - GameScreen.pitEntry);
                        startAnim(lap, GameScreen.pitParkSegment, 0, Config.pitParkLateral, 0);
                        return;
                    }
                }
            }
        }
        int n = 0;
        int speed = computeTargetSpeed();
        int aiSpeed = 0;
        // i4 is a percentage applied to the segment's target speed. It starts from skill and is
        // scaled by paceFactor after a crash.
        int i4 = skill;
        if (GameScreen.crashFlag == 1) {
            i4 = i4 * paceFactor / 100;
        }
        // nextrank is the car one place behind. The player's car is skipped at most once, and the
        // index wraps to 0 past the end.
        int nextrank = rank + 1;
        if (nextrank < GameScreen.cars.length && GameScreen.cars[nextrank].kind == 0) {
            nextrank++;
        }
        if (nextrank >= GameScreen.cars.length) {
            nextrank = 0;
        }
        int n2 = distanceTo(GameScreen.cars[nextrank]);
        // d1 is this car's lead over that car in whole segments. A small lead (under 2 per rank
        // place) adds 50%, a large one (over 4 per place) removes 25%, and trailing it by more
        // than 100 segments marks the catch-up case -1.
        int d1 = n2 >> 10;
        if (d1 >= 0) {
            if (d1 < nextrank * 2) {
                i4 += i4 >> 1;
            } else if (d1 > nextrank * 4) {
                i4 -= i4 >> 2;
            }
        } else if (d1 < -100) {
            i4 = -1;
        }
        if (rank > 0 && i4 != -1) {
            // Running second behind the player, each segment beyond a 5-segment gap adds 20
            // points. Otherwise a gap to the car ahead of more than 3 segments per rank triples
            // i4.
            if (rank == 1 && GameScreen.cars[0].kind == 0) {
                n2 = GameBase.abs(distanceTo(GameScreen.cars[0]));
                d1 = n2 >> 10;
                if (d1 > 5) {
                    i4 += 20 * (d1 - 5);
                }
            } else {
                n2 = GameBase.abs(distanceTo(GameScreen.cars[rank - 1]));
                d1 = n2 >> 10;
                if (d1 > rank * 3) {
                    i4 += i4 << 1;
                }
            }
        }
        // Catch-up runs at 130%. Above 95 only half the excess counts: 135 becomes 115.
        if (i4 == -1) {
            i4 = 130;
        } else if (i4 > 95) {
            i4 = 95 + (i4 - 95 >> 1);
        }
        targetSpeed = i4 * speed / 100;
        switch (mode) {
        case 0:
        case 1:
            int current = lateral;
            // The lateral target moves a steerGain fraction of the way to the next segment's
            // racing line.
            int j4 = current + GameBase.scaled((GameScreen.racingLine[(track + 1) % GameScreen.segmentCount][0] - current) * steerGain);
            boolean flag = false;
            int k4 = track - GameScreen.segmentIdx[0];
            if (k4 < 0) {
                k4 += GameScreen.segmentCount;
            }
            // Within 6 segments of segmentIdx[0], other cars in the same bucket that are from half
            // a car length behind to four lengths ahead, and laterally within two widened widths
            // plus 100, push the target away by four times the gap.
            if (k4 < 6) {
                int aiObject = 0;
                if (GameScreen.actorCounts[k4] > 1) {
                    RaceEntity actors[] = GameScreen.actorBuckets[k4];
                    int l5 = sizes[11] * 4;
                    int j3 = sizes[steerAnim + 5] * 4;
                    for (int g5 = 0; g5 < GameScreen.actorCounts[k4]; g5++) {
                        if (actors[g5] == this || actors[g5] == null || actors[g5].segPos + l5 < segPos || segPos + l5 < actors[g5].segPos - (l5 >> 1)) {
                            continue;
                        }
                        int i6 = j4 - actors[g5].lateral;
                        if (GameBase.abs(i6) <= (j3 << 1) + 100) {
                            j4 += i6 * 4;
                            flag = true;
                        }
                    }

                }
                if (!flag) {
                    // With no car to dodge, the target drifts a followGain fraction towards the
                    // player's lateral.
                    j4 += GameBase.scaled((GameScreen.player.lateral - j4) * followGain);
                }
            }
            int l2 = j4 - lateral;
            // The lateral step per frame is capped at 10, or when dodging at 20, 80 or 320 by
            // pace. A target 300 away without dodging moves only 10.
            int k3 = 10;
            if (flag) {
                if (i4 > 110) {
                    k3 = 320;
                } else if (i4 > 90) {
                    k3 = 80;
                } else {
                    k3 = 20;
                }
            }
            if (GameBase.abs(l2) > k3) {
                j4 = lateral + (l2 > 0 ? k3 : -k3);
            }
            lateral = j4;
            break;

        case 5:
            // A knocked opponent that is not already steering gets a random steer of up to
            // randomBelow(9): negative after event 1, positive after event 2.
            switch (actionType) {
            case 1:
                if (steer == 0) {
                    steer -= GameBase.randomBelow(9);
                }
                break;

            case 2:
                if (steer == 0) {
                    steer += GameBase.randomBelow(9);
                }
                break;
            }
            // Touching the road edge ends the knocked state at once; otherwise it lasts until
            // actionCooldown goes negative, and then steer is reset.
            if (edgeState != 0) {
                actionCooldown = 0;
            }
            actionCooldown -= i1;
            if (actionCooldown < 0) {
                mode = 0;
                steer = 0;
            }
            break;
        }
        applySpeed(i1);
        // Opponents are kept within ±720 after moving.
        if (lateral < -720) {
            lateral = -720;
        }
        if (lateral > 720) {
            lateral = 720;
        }
    }

    /**
     * Draws the 1-based rank as digits plus a suffix frame above the car. The digits are centred
     * on the stored screen x and raised above the sprite height of animId, which chooseAnim sets,
     * so this car must have gone through chooseAnim.
     */
    final void drawPosition() {
        int i1 = rank + 1;
        int animIndex = 0;
        int dx = 0;
        int digit2 = (i1 % 10);
        switch (GameScreen.saveData2[GameScreen.levelNumber]) {
        case 0:
            // The suffix frame follows the last digit, with 11, 12 and 13 taking the fourth frame,
            // the pattern of English ordinals. Other cases use one frame (case 2 has a separate
            // frame for first place).
            if (digit2 == 1 && i1 != 11) {
                animIndex = 10;
            } else if (digit2 == 2 && i1 != 12) {
                animIndex = 11;
            } else if (digit2 == 3 && i1 != 13) {
                animIndex = 12;
            } else {
                animIndex = 13;
            }
            dx = 6;
            break;

        case 2:
            if (i1 == 1) {
                animIndex = 24;
                dx = 6;
            } else {
                animIndex = 25;
                dx = 3;
            }
            break;

        case 4:
            animIndex = 28;
            dx = 3;
            break;

        case 1:
        case 11:
        case 12:
            animIndex = 27;
            dx = 3;
            break;

        case 10:
            animIndex = 34;
            dx = 6;
            break;

        default:
            animIndex = 26;
            dx = 3;
            break;
        }
        int j2 = GameScreen.cachedFrames[animId][0][1];
        int k2 = (pitch - GameBase.scaled(j2)) - 15;
        int l2;
        // dx shifts the start left so the digits plus suffix stay centred; two-digit ranks shift
        // further. drawDigit and drawNumber return the width they drew, which advances the suffix
        // position.
        if (i1 / 10 == 0) {
            l2 = prevLateralOffset - dx * 3 / 2;
            l2 += GameScreen.drawDigit(GameScreen.markerSprite, 0, i1, l2, k2);
        } else {
            l2 = prevLateralOffset - dx * 4 / 2;
            l2 += GameScreen.drawNumber(GameScreen.markerSprite, 0, i1, l2, k2, 0);
        }
        l2++;
        GameScreen.markerSprite.drawAnimFrame(GameBase.graphics, animIndex, 0, l2, k2, 0, 0, 0);
    }

    /**
     * Picks an opponent's animation (i2) and mirror flag (l1), then draws it scaled by k1, capped
     * at unitScale. In cockpit view both stay 0.
     */
    private void chooseAnim(int i1, int j1, int k1) {
        int i2 = 0;
        int l1 = 0;

        if (k1 > GameBase.unitScale) {
            k1 = GameBase.unitScale;
        }
        if (!GameScreen.cockpitView) {
            // On straight segments, large (near) cars use slideAnim facing away from the player
            // unless their lateral gap is under 30 plus 10 per segment ahead of segmentIdx[0]. On
            // curves slideAnim is mirrored by the curve's sign.
            if (GameScreen.curveOffsets[track] == 0) {
                if (k1 >= Config.hotThreshold && !GameScreen.cockpitView) {
                    int i5 = track - GameScreen.segmentIdx[0];
                    if (i5 < 0) {
                        i5 += GameScreen.segmentCount;
                    }
                    int j5 = lateral - GameScreen.player.lateral;
                    if (Math.abs(j5) < 30 + i5 * 10) {
                        i2 = straightAnim;
                        l1 = 0;
                    } else {
                        i2 = slideAnim;
                        l1 = j5 >= 0 ? 0 : 1;
                    }
                } else {
                    i2 = straightAnim;
                    l1 = 0;
                }
            } else {
                i2 = slideAnim;
                l1 = GameScreen.curveOffsets[track] >= 0 ? 0 : 1;
            }
        }
        // animId is kept for drawPosition's height offset.
        animId = i2;
        GameScreen.drawFrame(i2, k1, i1, j1, l1);
    }

    final void startAnim(int i1, int j1, int k1, int l1, int i2) {
        startAnimTimed(i1, j1, k1, l1, i2, 0);
    }

    /**
     * Puts the car at lap i1, segment j1, segPos k1 and lateral l1, then moves it by i2 through
     * moveForward so that negative grid offsets step back across segments. j2 seeds both steer
     * values before that move.
     */
    final void startAnimTimed(int i1, int j1, int k1, int l1, int i2, int j2) {
        steerAnim = 0;
        steerUnit = Config.sensitivity / 5;
        steer = j2;
        steerTarget = j2;
        steerVelocity = 0;
        lateral = l1;
        lap = i1;
        track = j1;
        segPos = k1;
        moveForward(i2);
        prevLap = lap;
        // starting stops the first crossing of segment 0 from counting as a lap. It is only set on
        // lap 0 with no intro frames and outside the pit.
        starting = GameScreen.introFrames == 0 && lap == 0 && !GameScreen.inPit;
        prevRank = rank;
        prevTrack = track;
        screenX = 0;
        energy = 0;
        speedDelta = 0;
        gearLoad = 0;
        steerLimit = Config.steerLimitBase;
        phase = 1;
        // Energy restarts at 0 with the target at maxSpeed, so the car accelerates from rest.
        targetSpeed = maxSpeed;
        actionLocked = false;
        actionTimer = 0;
        if (kind == 0) {
            // lateralOffset and chargeTimer are static, so only a player reset clears them.
            lateralOffset = 0;
            chargeTimer = 0;
        }
        mode = 0;
        edgeState = 0;
        active = true;
    }

    /**
     * After this, collideWithPlayer, checkTrackEdges, updateRacing and updateFlags index a null
     * array, so call it only once the car stops updating.
     */
    final void releaseSizes() {
        sizes = null;
        GameBase.releaseBuffers();
    }

    final void update(int i1) throws Exception {
        // The lock is cleared first so a knock from this frame can register. The player's wall
        // check then uses last frame's edgeState before input moves the car.
        updateCooldown(i1);
        if (kind == 0) {
            checkTrackEdges();
            updateControls(i1);
        } else {
            updateRacing(i1);
            collideWithPlayer();
        }
    }

    final void updateCamera() {
        if (GameScreen.cockpitView) {
            GameScreen.menuRight = steerTarget;
        } else {
            // Chase view eases the camera a quarter of the gap per call without overshoot: a gap
            // of 100 moves it 25.
            int i1 = steerTarget - GameScreen.menuRight;
            GameScreen.menuRight += i1 >> 2;
            if (i1 > 0 && GameScreen.menuRight > steerTarget) {
                GameScreen.menuRight = steerTarget;
            } else if (i1 < 0 && GameScreen.menuRight < steerTarget) {
                GameScreen.menuRight = steerTarget;
            }
        }
    }

    // Player input handling and per-frame player state updates.
    private void updateControls(int i1) throws Exception {
        // In demo mode without inputState 1, phase 2 keeps the player coasting at the cruising
        // target.
        if (GameScreen.demoMode && GameScreen.inputState != 1) {
            phase = 2;
        }
        if (!GameScreen.inPit) {
            // Drifting past pitLaneLateral on the pit side, from 5 segments before pitEntry to 6
            // after, enters the pit and ends this frame's update; so does key 16 near the pit.
            if (!starting && track >= GameScreen.pitEntry - 5 && track <= GameScreen.pitEntry + 6 && (GameScreen.pitSide == -1 && lateral < GameScreen.pitLaneLateral || GameScreen.pitSide == 1 && lateral > GameScreen.pitLaneLateral)) {
                GameScreen.enterPit();
                return;
            }
            if (GameScreen.nearPit && GameBase.keyDown(16) && (!GameScreen.demoMode || GameScreen.inputState == 1)) {
                GameScreen.enterPit();
                return;
            }
            advanceQueuedEffect(i1);
            if (hitTimer > 0) {
                hitTimer -= i1;
            }
            boolean flag1 = screenX == 0;
            boolean keyUp = GameBase.keyDown(5);
            boolean keyDown = GameBase.keyDown(2);
            boolean keyLeft = GameBase.keyDown(3);
            boolean keyRight = GameBase.keyDown(4);
            boolean keyFireOff = GameBase.keyPressed(6);
            boolean keyFireSpecial = GameBase.keyDown(13);
            boolean keyFireSpecial2 = GameBase.keyDown(15);
            boolean keyFireGas = GameBase.keyDown(1);
            // dt is the per-frame steering step from computeDrag. Steering against the current
            // steerVelocity multiplies it by 16, 8 or 4 as that velocity exceeds 1/12, 1/24 or
            // 1/48 of steerMax, so reversals are quick.
            int dt = computeDrag(i1);
            int dtScaled1 = Config.steerMax / 12;
            if (keyLeft) {
                if (steerVelocity > dtScaled1) {
                    dt <<= 4;
                } else if (steerVelocity > dtScaled1 / 2) {
                    dt <<= 3;
                } else if (steerVelocity > dtScaled1 / 4) {
                    dt <<= 2;
                }
                steerVelocity -= dt;
                if (steerVelocity < -Config.steerMax) {
                    steerVelocity = -Config.steerMax;
                }
                steerDir = -1;
            } else if (keyRight) {
                if (steerVelocity < -dtScaled1) {
                    dt <<= 4;
                } else if (steerVelocity < -(dtScaled1 / 2)) {
                    dt <<= 3;
                } else if (steerVelocity < -(dtScaled1 / 4)) {
                    dt <<= 2;
                }
                steerVelocity += dt;
                if (steerVelocity > Config.steerMax) {
                    steerVelocity = Config.steerMax;
                }
                steerDir = 1;
            } else if (keyFireGas) {
                // Boost needs car model 0 or 1, boostReady and no pit (in demo mode also countdown
                // 12 or 13). boostEndMark -1 means no burst is running.
                if ((!GameScreen.demoMode || GameScreen.countdown >= 12 && GameScreen.countdown <= 13) && !GameScreen.inPit && GameScreen.player.carModel <= 1 && GameScreen.boostReady != 0) {
                    if (GameScreen.boostEndMark == -1) {
                        if (GameScreen.demoMode && GameScreen.countdown == 12) {
                            GameScreen.isComplete = true;
                        }
                        burstTimer = Config.boostTankFull / 3;
                        // The end mark is the tank level in 40ths minus 13: a full tank gives 27,
                        // so the burst stops after using 13/40 of the tank.
                        GameScreen.boostEndMark = (boostTank * 40) / Config.boostTankFull - 13;
                        GameScreen.startEffect(Config.hitDuration, 0, 2, 2);
                    }
                }
            } else if (!recovering) {
                steerDir = 0;
                if (steerVelocity < 0) {
                    steerVelocity += dt << 2;
                    steerVelocity = steerVelocity > 0 ? 0 : steerVelocity;
                } else if (steerVelocity > 0) {
                    steerVelocity -= dt << 2;
                    steerVelocity = steerVelocity < 0 ? 0 : steerVelocity;
                }
            }
            if (burstTimer > 0) {
                // During a burst the tank drains at boostTankFull / (3 * boostDrainTime) per time
                // unit, and each frame adds toTicks(10) energy, capped at maxSpeed.
                boostTank -= (i1 * Config.boostTankFull) / (Config.boostDrainTime * 3);
                burstTimer -= i1;
                energy += GameScreen.toTicks(10);
                if (energy > maxSpeed) {
                    energy = maxSpeed;
                }
                if ((boostTank * 40) / Config.boostTankFull <= GameScreen.boostEndMark) {
                    burstTimer = 0;
                    GameScreen.boostEndMark = -1;
                }
            }
            if (recovering) {
                steerDir = -1;
                // Recovery steers the car to lower lateral until it is within 80% of horizonOffset
                // on both sides: with horizonOffset 500, inside ±400.
                if (lateral > -(GameScreen.horizonOffset + ((GameScreen.horizonOffset << 1) / 10)) && lateral < GameScreen.horizonOffset - ((GameScreen.horizonOffset << 1) / 10)) {
                    recovering = false;
                }
            }
            applySteering(i1);
            // Keys 5, 2, 13 and 15 put the car in phase 0, for which computeTargetSpeed returns 0,
            // and open a charge window. Releasing them returns to phase 1 unless phase 2 holds.
            if (!keyDown && !keyUp && !keyFireSpecial && !keyFireSpecial2 && phase != 2) {
                phase = 1;
            } else if (phase != 0) {
                chargeTimer = Config.chargeTime;
                phase = 0;
            }
            // With no stamina, phase 1 loses half of unitScale from the target each frame and
            // other phases stop.
            if (stamina == 0) {
                if (phase == 1) {
                    targetSpeed -= GameBase.unitScale >> 1;
                    if (targetSpeed < 0) {
                        targetSpeed = 0;
                    }
                } else {
                    targetSpeed = 0;
                }
            } else {
                targetSpeed = computeTargetSpeed();
            }
            // On the edge while not braking (and with screenX 0), the target is cut by the
            // verge-table percentage, halved when only partly off. A value of 40 gives 80% partly
            // off and 60% fully off.
            if (edgeState != 0 && phase != 0 && flag1) {
                int k1 = GameScreen.vergeTable[GameScreen.vergeRows[track] * 4 + 2];
                if (edgeState == 1) {
                    targetSpeed = (targetSpeed * (100 - k1 / 2)) / 100;
                } else {
                    targetSpeed = (targetSpeed * (100 - k1)) / 100;
                }
            }
            if (chargeTimer > 0) {
                // The charge window refills the tank by frame time (half after a crash) up to
                // full, and once the tank passes a third it raises message bit 0x40000 and clears
                // its old state.
                if ((!GameScreen.demoMode || GameScreen.countdown >= 12 && GameScreen.countdown <= 13) && burstTimer <= 0) {
                    if (GameScreen.crashFlag == 1) {
                        boostTank += i1 / 2;
                    } else {
                        boostTank += i1;
                    }
                    if (boostTank > Config.boostTankFull) {
                        boostTank = Config.boostTankFull;
                    }
                    if (boostTank > Config.boostTankFull / 3 && burstTimer <= 0) {
                        GameScreen.newMessages |= 0x40000;
                        GameScreen.messages &= 0xfffbffff;
                    }
                }
                chargeTimer -= i1;
                // Braking below toTicks(50) closes the charge window early.
                if (phase < 1 && energy < GameScreen.toTicks(50)) {
                    chargeTimer = 0;
                }
            }
            applySpeed(i1);
            if (prevRank != rank) {
                GameScreen.hudChanges |= 0x2;
            }
            if (prevLap != lap) {
                GameScreen.hudChanges |= 0x1;
                if (prevLap >= 0 && lap < GameScreen.lapCount) {
                    // A lap change raises message 0x80 when the first lap ended with rank below 6
                    // or the last lap beat the one before it; otherwise it raises 0x100.
                    if (prevLap == 0 && rank < 6 || prevLap > 0 && GameScreen.lapTimes[prevLap] < GameScreen.lapTimes[prevLap - 1]) {
                        GameScreen.newMessages |= 0x80;
                    } else {
                        GameScreen.newMessages |= 0x100;
                    }
                    GameScreen.messages = 0;
                }
            }
            // The speed HUD refreshes only if the displayed value, energy doubled and scaled,
            // differs from that of energy minus speedDelta.
            if (GameBase.scaled(energy << 1) != GameBase.scaled((energy - speedDelta) << 1)) {
                GameScreen.hudChanges |= 0x20;
            }
            if (lateral >= GameScreen.horizonOffset + GameScreen.runOffWidth) {
                lateral = GameScreen.horizonOffset + GameScreen.runOffWidth;
            } else if (lateral <= -(GameScreen.horizonOffset + GameScreen.runOffWidth)) {
                lateral = -(GameScreen.horizonOffset + GameScreen.runOffWidth);
            }
            // thresholdIndex is 0 at rest. Otherwise it climbs while energy exceeds
            // thresholds[index - 1] and then falls while energy is below it, ending in 1..length.
            // With thresholds {100, 200, 300} and energy 250 it climbs to 3 and falls back to 2.
            prevThreshold = thresholdIndex;
            if (energy == 0) {
                thresholdIndex = 0;
            } else {
                if (thresholdIndex == 0) {
                    thresholdIndex = 1;
                }
                for (; thresholdIndex < thresholds.length && energy > thresholds[thresholdIndex - 1]; thresholdIndex++) {
                }
                if (thresholdIndex > thresholds.length) {
                    thresholdIndex = thresholds.length;
                }
                for (; thresholdIndex > 0 && energy < thresholds[thresholdIndex - 1]; thresholdIndex--) {
                }
            }
            // The sprite lean is the gap between steerTarget and the camera's menuRight in
            // steerUnit steps, clamped to ±5; in the pit it leans fully towards the pit side.
            // steerAnim is static, so opponents read this frame value too.
            int camDelta = steerTarget - GameScreen.menuRight;
            GameScreen.baseIndex = GameScreen.menuRight;
            prevSteerAnim = steerAnim;
            steerAnim = 0;
            steerAnim = camDelta / steerUnit;
            if (steerAnim > 5) {
                steerAnim = 5;
            }
            if (steerAnim < -5) {
                steerAnim = -5;
            }
            if (GameScreen.inPit) {
                steerAnim = 5 * GameScreen.pitSide;
            }
            // moveForward counts consecutive off-road segments; after 5 the count restarts and a
            // message appears with 10% chance.
            if (GameScreen.offRoadSegments >= 5) {
                GameScreen.offRoadSegments = 0;
                if (GameBase.randomRange(0, 100) < 10) {
                    GameScreen.newMessages |= 0x2000;
                }
            }
            // The view toggle is ignored on screen 42. Each view sets its own camera distance,
            // focal length, height and width, and chase view also snaps menuRight.
            if (keyFireOff) {
                if (GameScreen.screenId != 42) {
                    GameScreen.setCockpitView(!GameScreen.cockpitView);
                    if (!GameScreen.cockpitView) {
                        GameScreen.cameraDistance = Config.chaseDistance;
                        GameScreen.focalLength = 108;
                        GameScreen.cameraHeight = 345;
                        GameScreen.gridWidth2 = 670;
                        GameScreen.viewBottom = GameScreen.screenHeight;
                        if (!GameScreen.inPit) {
                            GameScreen.menuRight = steerTarget;
                        } else {
                            GameScreen.menuRight = GameScreen.pitSide * Config.steerMax;
                        }
                    } else {
                        GameScreen.cameraDistance = Config.cockpitDistance;
                        GameScreen.focalLength = 103;
                        GameScreen.cameraHeight = 160;
                        GameScreen.gridWidth2 = 512;
                    }
                }
            }
            if (!GameScreen.inPit) {
                updateCamera();
            }
            if (energy == 0 && stamina == 0) {
                GameScreen.raceOver = true;
            }
            // Each new segment costs stamina according to the current threshold band and costs
            // reserveLoss of reserve, both floored at 0.
            if (track != prevTrack) {
                staminaLoss = Config.stepsR[thresholdIndex - 1];
                stamina -= staminaLoss;
                if (stamina <= 0) {
                    stamina = 0;
                }
                reserve -= reserveLoss;
                if (reserve <= 0) {
                    reserve = 0;
                }
                // displayOffset shrinks from baseOffset as reserve is used: a full reserve gives
                // k2 = 0 and leaves it equal to baseOffset.
                int k2 = GameBase.unitScale - reserve;
                int l2 = GameBase.scaled(Config.speedFactor * k2);
                displayOffset = baseOffset - GameBase.scaled(baseOffset * l2);
            }
            // Each rise in the threshold band costs 2 more stamina.
            if (prevThreshold < thresholdIndex) {
                stamina -= 2;
                if (stamina <= 0) {
                    stamina = 0;
                }
            }
            // Each warning is raised once, and only before the last lap.
            if (GameScreen.inputState != 2 && !GameScreen.staminaWarned && stamina < Config.staminaLow && lap < GameScreen.lapCount - 1) {
                GameScreen.newMessages |= 0x10;
                GameScreen.staminaWarned = true;
            }
            if (!GameScreen.reserveWarned && reserve < Config.reserveLow && lap < GameScreen.lapCount - 1) {
                GameScreen.newMessages |= 0x20;
                GameScreen.reserveWarned = true;
            }
            prevRank = rank;
        }
    }

    /**
     * With no steering input or no speed, steerTarget closes half its gap to steer. Otherwise
     * steerTarget moves by the full step and steer by a step that, except at difficulty 0,
     * lerpClamped blends between dt and 3/4 dt by a speed-squared term over displayOffset. Both
     * values are clamped to ±steerBound.
     */
    private void applySteering(int i1) {
        int dt = computeDrag(i1);
        int i2 = steerDir * dt;
        if (i2 == 0 || energy == 0) {
            int j2 = steer - steerTarget;
            steerTarget += j2 >> 1;
        } else {
            int k2 = Config.steerMaxRate * GameBase.scaled(energy, GameScreen.frameTime) / dt;
            int l2 = 0;
            if (k2 != 0) {
                l2 = GameBase.divide(GameBase.scaled(energy, energy), k2);
            }
            int i3 = dt - (dt >> 2);
            int j3 = i2;
            if (GameScreen.difficulty != 0) {
                j3 = steerDir * GameScreen.lerpClamped(dt, i3, GameBase.divide(l2, displayOffset));
            }
            steer += j3;
            steerTarget += i2;
            if (steer < -Config.steerBound) {
                steer = -Config.steerBound;
            }
            if (steerTarget < -Config.steerBound) {
                steerTarget = -Config.steerBound;
            }
            if (steer > Config.steerBound) {
                steer = Config.steerBound;
            }
            if (steerTarget > Config.steerBound) {
                steerTarget = Config.steerBound;
            }
        }
    }

    private void drawEntity(int x, int y) {
        // The hit overlay plays while hitTimer runs, with the frame chosen by the time elapsed out
        // of hitDuration.
        if (hitTimer > 0) {
            drawAnimFrame(GameScreen.sprites[hitFrame], hitY, x + hitOffset, y, Config.hitDuration - hitTimer, Config.hitDuration);
        }
        int drawY = y + lateralOffset;
        // Sprites come in pairs from index 10 + 2 * steerAnim, with the second of each pair chosen
        // by blink. A jump straight from -1 to 1 (or back) is drawn as the centre frame and resets
        // the shared steerAnim.
        int i2 = 10 + steerAnim * 2;
        if (steerAnim == 1 && prevSteerAnim == -1 || steerAnim == -1 && prevSteerAnim == 1) {
            steerAnim = 0;
            i2 = 10;
        }
        drawSprite(x, drawY, i2);
        if (!GameScreen.cockpitView) {
            drawQueuedEffect(x, drawY);
        }
    }

    private void drawSprite(int x, int y, int animIndex) {
        // Screen 42 draws the player like an opponent through chooseAnim. Cockpit view (elsewhere)
        // and the pit draw no own-car sprite.
        if (GameScreen.cockpitView && GameScreen.screenId != 42) {
            return;
        }
        if (GameScreen.screenId == 42) {
            chooseAnim(x, y, shadowSize);
            return;
        }
        if (GameScreen.inPit) {
            return;
        }
        // While moving, the frame alternates with animTick; at rest it stays on the first of the
        // pair.
        int blink = GameScreen.animTick & 1;
        if (energy == 0) {
            blink = 0;
        }
        spriteSet.animation.drawAnimFrame(GameBase.graphics, animIndex + blink, 0, x, y, 0, 0, 0);
    }

    static void resetCounters() {
        for (int i1 = 0; i1 < 5; i1++) {
            counters[i1] = 0;
        }
    }

    private int computeSpeedCap() {
        // The road covers roadWidths tenths of horizonOffset on each side. With horizonOffset 500
        // and lateral 300 the zone is 6, so a width of 5 selects the verge surface.
        int i1 = lateral * 10 / GameScreen.horizonOffset;
        byte byte0 = GameScreen.roadSurfaces[track];
        if (i1 < -GameScreen.roadWidths[track] || i1 > GameScreen.roadWidths[track]) {
            byte0 = GameScreen.vergeSurfaces[track];
        }
        int j1 = 0;
        switch (byte0) {
        default:
            break;

        case 0:
            j1 = 10;
            break;

        case 1:
            j1 = 20;
            break;

        case 2:
            j1 = 0;
            break;
        }
        // The cap shrinks as energy approaches the top threshold and then by the surface penalty.
        // With grip 100, a top threshold of 300, energy 300 and surface 1: 100 * 200 / 300 = 66,
        // then 66 * 80 / 100 = 52.
        int k1 = grip * (thresholds[thresholds.length - 1] - energy / 3) / thresholds[thresholds.length - 1] * (100 - j1) / 100;
        return k1;
    }

    /**
     * Gives the deceleration rate that applySpeed uses when slowing: baseSpeed less 20% or 30% by
     * surface, adjusted by 4 times the segment slope percent, and quartered while key 7 or 9 is
     * held. For example 1000 on surface 0 with no slope gives 800, and 200 with the key held.
     */
    private int computeAccel() {
        int segment = lateral * 10 / GameScreen.horizonOffset;
        byte typ = GameScreen.roadSurfaces[track];
        if (segment < -GameScreen.roadWidths[track] || segment > GameScreen.roadWidths[track]) {
            typ = GameScreen.vergeSurfaces[track];
        }
        int speed = 0;
        switch (typ) {
        default:
            break;

        case 0:
            speed = 20;
            break;

        case 1:
            speed = 30;
            break;

        case 2:
            speed = 0;
            break;
        }
        int finalspeed = GameBase.slopePercent(GameScreen.curveHeights[track]);
        finalspeed = baseSpeed * (100 - speed) / 100 * (100 + finalspeed * 4) / 100;
        if (GameBase.keyCounts[7] > 0 || GameBase.keyCounts[9] > 0) {
            finalspeed >>= 2;
        }
        return finalspeed;
    }

    private int computeTargetSpeed() {
        int segment = lateral * 10 / GameScreen.horizonOffset;
        byte surface = GameScreen.roadSurfaces[track];
        if (segment < -GameScreen.roadWidths[track] || segment > GameScreen.roadWidths[track]) {
            surface = GameScreen.vergeSurfaces[track];
        }
        int baseDegrade = 0;
        switch (surface) {
        default:
            break;

        case 0:
            baseDegrade = 0;
            break;

        case 1:
            baseDegrade = 10;
            break;

        case 2:
            baseDegrade = 0;
            break;
        }
        // racingLine[track][1] is the segment's speed limit, with Integer.MAX_VALUE meaning none.
        // For the player, exceeding it outside difficulty 2 switches to phase 2; at difficulty 2
        // the car's own maxSpeed replaces it.
        int maxSpeed = GameScreen.racingLine[track][1];
        if (kind == 0) {
            if (GameScreen.difficulty != 2) {
                if (phase != 0 && maxSpeed != Integer.MAX_VALUE && energy > maxSpeed) {
                    phase = 2;
                }
            } else {
                maxSpeed = this.maxSpeed;
            }
        }
        // Phase 0 gives 0. Other phases start from maxSpeed, lose 10% on surface 1 and are scaled
        // by the hill factor, and the result is the smaller of that and the segment limit.
        int speedLimit = phase <= 0 ? 0 : this.maxSpeed;
        speedLimit = speedLimit * (100 - baseDegrade) / 100;
        int segmentHillFactor = 100 - GameBase.slopePercent(GameScreen.curveHeights[track] * 4);
        speedLimit = speedLimit * segmentHillFactor / 100;
        return GameBase.minOf(speedLimit, maxSpeed);
    }

    /**
     * The steering step is topSpeed less 5% on surfaces 0 and 1, scaled by dt. Doubling before
     * scaled and halving after keeps one extra bit through the scaling.
     */
    private int computeDrag(int dt) {
        int i1 = lateral * 10 / GameScreen.horizonOffset;
        byte terrain = GameScreen.roadSurfaces[track];
        if (i1 < -GameScreen.roadWidths[track] || i1 > GameScreen.roadWidths[track]) {
            terrain = GameScreen.vergeSurfaces[track];
        }
        int rolloff = 0;
        switch (terrain) {
        default:
            break;

        case 0:
            rolloff = 5;
            break;

        case 1:
            rolloff = 5;
            break;

        case 2:
            rolloff = 0;
            break;
        }
        int ramp = topSpeed * (100 - rolloff) / 100;
        int drag = GameBase.scaled(ramp << 1, dt);
        return drag >> 1;
    }

    /**
     * Positive when this car is ahead. While both are still starting, the short way round is used
     * because neither has counted a lap; if only this car is starting, it counts as at the very
     * start of its lap.
     */
    final int distanceTo(RaceEntity entity) {
        if (starting) {
            if (entity.starting) {
                return trackDistance(track, segPos, entity.track, entity.segPos);
            }
            return positionDelta(lap, 0, 0, entity.lap, entity.track, entity.segPos);
        }
        return positionDelta(lap, track, segPos, entity.lap, entity.track, entity.segPos);
    }

    // Advances along the track, applying curve drift and wrapping segments and laps.
    private void moveForward(int distance) {
        // On a curve the distance is divided by i2, which grows as lateral moves to the side
        // matching the curve's sign, so a car on that side advances less for the same speed.
        if (GameScreen.curveOffsets[track] != 0) {
            int i2 = GameBase.abs(GameScreen.curveOffsets[track]);
            int j2 = GameBase.scaled(GameBase.scaleRatio(i2 * (1024 - distance)) / 1024);
            if (j2 != i2) {
                i2 -= j2;
            }
            int k2 = Config.steerMaxRate * distance;
            int i3 = GameBase.scaled(GameBase.scaleRatio(k2) / i2);
            i2 = i3 + (GameScreen.curveOffsets[track] <= 0 ? -lateral : lateral);
            if (i2 != 0) {
                int j3 = GameBase.scaleRatio(Config.steerMaxRate * distance) / i2;
                int k3 = i3 * j3;
                distance = GameBase.scaled(k3 / Config.steerMaxRate);
            }
        }
        int k4;
        // Unless the player is fully off the road, curvature drags steer, steerTarget and the
        // camera in proportion to the share of each segment covered, scaled by the difficulty
        // percentage, and segments crossed in this move are added one by one.
        if (kind == 0 && edgeState != 2) {
            int diff = GameScreen.difficulty;
            int j2 = Config.difficultyScales[diff];
            int k2 = GameBase.scaleRatio(j2) / 100;
            int i3 = GameScreen.curveOffsets[track] * distance / 1024;
            int j3 = GameBase.scaled(i3 * k2);
            if (segPos + distance < 1024) {
                steer += j3;
                steerTarget += j3;
                GameScreen.menuRight += j3;
            } else {
                int k3 = distance;
                int i4 = 1024 - segPos;
                int j4 = GameBase.scaled(GameScreen.curveOffsets[track] * i4 / 1024 * k2);
                steer += j4;
                steerTarget += j4;
                GameScreen.menuRight += j4;
                k3 -= i4;
                k4 = track;
                for (; k3 > 1024; k3 -= 1024) {
                    k4++;
                    if (k4 == GameScreen.segmentCount) {
                        k4 = 0;
                    }
                    int i5 = GameBase.scaled(GameScreen.curveOffsets[k4] * k2);
                    steer += i5;
                    steerTarget += i5;
                    GameScreen.menuRight += i5;
                }

                if (k3 > 0) {
                    k4++;
                    if (k4 == GameScreen.segmentCount) {
                        k4 = 0;
                    }
                    int j5 = GameBase.scaled(GameScreen.curveOffsets[k4] * k3 / 1024 * k2);
                    steer += j5;
                    steerTarget += j5;
                    GameScreen.menuRight += j5;
                }
            }
            // steer and steerTarget are clamped to ±steerBound, and the camera to ±amLimit.
            int k5 = Config.steerBound;
            int l5 = Config.amLimit;
            if (steer > k5) {
                steer = k5;
            } else if (steer < -k5) {
                steer = -k5;
            }
            if (steerTarget > k5) {
                steerTarget = k5;
            } else if (steerTarget < -k5) {
                steerTarget = -k5;
            }
            if (GameScreen.menuRight > l5) {
                GameScreen.menuRight = l5;
            } else if (GameScreen.menuRight < -l5) {
                GameScreen.menuRight = -l5;
            }
        }
        segPos += distance;
        // Each segment crossed (for the player) adds its curve and height to the running totals.
        // Wrapping to segment 0 clears starting the first time and otherwise counts a lap.
        for (; segPos >= 1024; segPos -= 1024) {
            if (kind == 0) {
                GameScreen.curvesPassed += GameScreen.curveOffsets[track];
                GameScreen.heightsPassed += GameScreen.curveHeights[track];
            }
            track++;
            if (track == GameScreen.segmentCount) {
                track = 0;
                if (starting) {
                    starting = false;
                } else {
                    lap++;
                }
            }

            if (kind != 0) {
                continue;
            }

            // The player's off-road run grows for each segment entered off the road, unless it is
            // in the pit approach window on the pit side; any other entry resets the run.
            if (edgeState != 0 && GameScreen.introFrames == 0 && (starting
                    || track < GameScreen.pitEntry - 5 || track > GameScreen.pitEntry + 6 || (GameScreen.pitSide != -1 || lateral >= 0) && (GameScreen.pitSide != 1 || lateral <= 0))) {
                GameScreen.offRoadSegments++;
            } else {
                GameScreen.offRoadSegments = 0;
            }
        }

        // Moving backwards unwinds the totals, and wrapping below segment 0 takes a lap off.
        for (; segPos < 0; segPos += 1024) {
            if (kind == 0) {
                GameScreen.curvesPassed -= GameScreen.curveOffsets[track];
                GameScreen.heightsPassed -= GameScreen.curveHeights[track];
            }
            track--;
            if (track < 0) {
                track = GameScreen.segmentCount - 1;
                lap--;
            }
        }

    }

    // Moves speed towards the target speed, then moves the car by it.
    private void applySpeed(int dt) throws Exception {
        // Recorded before the move so updateControls can detect a new segment or lap.
        prevTrack = track;
        prevLap = lap;
        // While action-locked, energy stays as it is but the car still moves at that speed.
        if (!actionLocked) {
            int accel = computeAccel();
            accel >>= 1;
            int speedCo = computeSpeedCap();
            if (kind == 1) {
                // Opponents scale the deceleration by boostFactor percent.
                accel = accel * boostFactor / 100;
            }
            if (kind == 0 && phase != 0) {
                // Outside phase 0 the player's approach rate is reduced in proportion to stamina.
                speedCo = GameBase.scaled(speedCo * (GameBase.unitScale - GameBase.scaled(Config.staminaScale * stamina)));
            }
            // A zero target slows the car by accel * dt down to 0. With key 7 or 9 held it stops
            // falling at toTicks(60) when it crosses that level.
            if (targetSpeed == 0) {
                speedDelta = -GameBase.scaled(accel * dt);
                energy += speedDelta;
                if (energy < 0) {
                    energy = 0;
                }
                if ((GameBase.keyCounts[7] > 0 || GameBase.keyCounts[9] > 0) && energy - speedDelta >= GameScreen.toTicks(60) && energy < GameScreen.toTicks(60)) {
                    energy = GameScreen.toTicks(60);
                }
            } else {
                // Above the target the car slows by accel * dt but not below the target. Otherwise
                // lerpClamped moves it towards the target at speedCo >> 3.
                if (targetSpeed < energy) {
                    speedDelta = energy;
                    energy -= GameBase.scaled(accel * dt);
                    if (energy < targetSpeed) {
                        energy = targetSpeed;
                    }
                } else {
                    speedDelta = energy;
                    if (targetSpeed < energy) {
                        energy -= GameBase.scaled(speedCo * dt);
                        if (energy < targetSpeed) {
                            energy = targetSpeed;
                        }
                    } else {
                        energy = GameScreen.lerpClamped(energy, targetSpeed, speedCo >> 3);
                    }
                }
                // speedDelta is the change from the blend alone; the fixed scaled(2000 * dt) step
                // is added after it.
                speedDelta = energy - speedDelta;
                energy += GameBase.scaled(2000 * dt);
            }
        }
        int speed = energy;
        if (kind == 0) {
            int steerNow = steer;
            // gearLoad is the distance per frame: energy scaled by dt and divided by 10 *
            // unitScale / 1024.
            gearLoad = GameBase.scaled(speed, dt);
            gearLoad /= 10 * GameBase.unitScale / 1024;
            // For the player, sine(steer) drives lateral motion at 4/14 strength, and absCosine
            // (with negative angles shifted by halfTurn) drives forward motion.
            int localFactor = GameBase.scaled(GameBase.sine(steerNow), gearLoad);
            localFactor <<= 2;
            localFactor /= 14;
            lateral += localFactor;
            gearLoad = GameBase.scaled(GameBase.absCosine(steerNow < 0 ? steerNow + GameBase.halfTurn : steerNow) * gearLoad);
            moveForward(gearLoad);
        } else {
            int steerNow = steer;
            gearLoad = GameBase.scaled(speed, dt);
            gearLoad /= 10 * GameBase.unitScale / 1024;
            int k = GameBase.scaled(GameBase.sine(steerNow), gearLoad);
            // Opponents move forward the full distance whatever the steer angle, and sideways by
            // the full sine component.
            int i = GameBase.scaled(GameBase.absCosine(0) * gearLoad);
            lateral += k;
            gearLoad = i;
            moveForward(gearLoad);
        }
        // edgeState is recomputed here for the next frame's wall and speed checks.
        updateFlags();
    }

    /**
     * edgeState 0 means fully on the road, 1 means one body edge past ±horizonOffset, and 2 means
     * the whole body past it. edgeSide (1 low, 2 high) is kept from the last time the car touched
     * an edge, and the high side wins if both sides overlap.
     */
    private void updateFlags() {
        edgeState = 0;
        int i1 = lateral - sizes[steerAnim + 5];
        int j1 = lateral + sizes[5 - steerAnim];
        if (i1 < -GameScreen.horizonOffset) {
            edgeSide = 1;
            if (j1 < -GameScreen.horizonOffset) {
                edgeState = 2;
            } else {
                edgeState = 1;
            }
        }
        if (j1 > GameScreen.horizonOffset) {
            edgeSide = 2;
            if (i1 > GameScreen.horizonOffset) {
                edgeState = 2;
            } else {
                edgeState = 1;
            }
        }
    }

    private void updateCooldown(int i1) throws Exception {
        // Only a timer that was running clears the lock, and it does so once it reaches zero or
        // below.
        if (actionTimer > 0) {
            actionTimer -= i1;
            if (actionTimer <= 0) {
                actionLocked = false;
            }
        }
    }

    /**
     * Draws one of four rectangle sets (idx 0..3), from hazardRects for car model 2 and bonusRects
     * otherwise, offset by 74 in x and scrollY in y. level 0 draws nothing. Even levels and level
     * 1 are grey, and other odd levels are red with the green and blue parts at 120 - 6 * level:
     * level 3 gives (255, 102, 102).
     */
    static void drawCarPart(int idx, int level) {
        if (level == 0) {
            return;
        }
        int oldColor = GameBase.graphics.getColor();
        if (level % 2 == 0) {
            GameBase.graphics.setColor(0x4b4b4b);
        } else if (level == 1) {
            GameBase.graphics.setColor(0x4b4b4b);
        } else {
            int i1 = 120 - 6 * level;
            GameBase.graphics.setColor(255, i1, i1);
        }
        if (idx < 0 || idx > 3) {
            return;
        }
        if (GameScreen.player.carModel == 2) {
            for (int s = 0; s < Config.hazardRects[idx].length; s++) {
                GameScreen.fillRectClipped(Config.hazardRects[idx][s][0] + 74, Config.hazardRects[idx][s][1] + CameraState.scrollY, Config.hazardRects[idx][s][2], Config.hazardRects[idx][s][3]);
            }

        } else {
            for (int s = 0; s < Config.bonusRects[idx].length; s++) {
                GameScreen.fillRectClipped(Config.bonusRects[idx][s][0] + 74, Config.bonusRects[idx][s][1] + CameraState.scrollY, Config.bonusRects[idx][s][2], Config.bonusRects[idx][s][3]);
            }

        }

        GameBase.graphics.setColor(oldColor);
    }

    /**
     * spriteSet holds the player's car sprites; animSet holds the queued effect animations.
     */
    static MenuPanel spriteSet = null;
    static MenuPanel animSet = null;
    /**
     * frontPad is taken off the wall push in events 4 and 5.
     */
    static int frontPad;
    static int counters[] = new int[5];
    /**
     * Each cue timer is set to 9 by the contact event of matching number (0 to 3).
     */
    static int cueTimer0 = 0;
    static int cueTimer3 = 0;
    static int cueTimer1 = 0;
    static int cueTimer2 = 0;

    public int carModel;
    int slot;
    int kind;
    public String name;
    boolean active;
    /**
     * mode 0 or 1 runs AI steering; 5 holds a knocked opponent until actionCooldown runs out.
     */
    int mode;
    /**
     * Entries 0..10 are side extents per lean frame (steerAnim + 5 on the low side, 5 - steerAnim
     * on the high side); entry 11 is the body length.
     */
    int sizes[];
    public int straightAnim;
    public int slideAnim;
    public int animId;
    int grip;
    int baseSpeed;
    int topSpeed;
    int maxSpeed;
    int thresholds[];
    /**
     * phase 0 is braking (target 0), 1 is normal and 2 is cruising after passing a segment limit.
     */
    int phase;
    /**
     * energy is the current speed, which applySpeed blends towards targetSpeed.
     */
    int energy;
    int targetSpeed;
    int speedDelta;
    /**
     * gearLoad is the forward distance moved on the last frame, in segPos units.
     */
    int gearLoad;
    int steerLimit;
    int steer;
    int steerTarget;
    /**
     * steerAnim is static, so it is shared by every car: the player's updateControls sets it, and
     * every car's sizes lookups read it.
     */
    static int steerAnim;
    int steerVelocity;
    static int steerUnit;
    int steerDir;
    int baseOffset;
    int displayOffset;
    public int stamina;
    public int staminaLoss;
    public int reserve;
    public int reserveLoss;
    static int prevSteerAnim;
    boolean recovering;
    int track;
    int prevTrack;
    /**
     * lateral is 0 at the road centre; ±horizonOffset are the road edges.
     */
    int lateral;
    /**
     * segPos is the position within the current segment, 0..1023 after moveForward.
     */
    int segPos;
    static byte byteTable[][];
    int screenX;
    int lap;
    int prevLap;
    boolean starting;
    /**
     * prevLateralOffset, pitch and shadowSize hold the screen x, y and size from projectToScreen.
     */
    int prevLateralOffset;
    int pitch;
    int shadowSize;
    public int steerGain;
    public int followGain;
    public int paceFactor;
    public int overtakeChance;
    public int skill;
    public int boostFactor;
    /**
     * edgeState and edgeSide are set by updateFlags; see there.
     */
    int edgeState;
    int edgeSide;
    boolean actionLocked;
    int actionTimer;
    int actionType;
    int actionCooldown;
    static int lateralOffset = 0;
    static int chargeTimer = 0;
    static int boostTank = 0;
    static int burstTimer;
    static int hitTimer;
    static int hitY;
    static int hitFrame;
    static int hitOffset;
    /**
     * thresholdIndex is the current speed band, 0..thresholds.length; prevThreshold is last
     * frame's value, used to charge stamina on a rise.
     */
    static int thresholdIndex = 0;
    static int prevThreshold = 0;
    /**
     * The single shared effect slot is managed by queueEffect, advanceQueuedEffect and
     * clearQueuedEffect; -1 means empty.
     */
    static int queuedEffect = 0;
    static int queuedFrame = 0;
    static int queuedLength = 0;
    static int queuedPriority = 0;
    static boolean queuedLoop = false;
    /**
     * rank 0 is first place.
     */
    int rank;
    boolean spinning;
    /**
     * penalties is the number of stops still due; nextTrigger is the lap on which the next one is
     * taken.
     */
    int penalties;
    int nextTrigger;
    /**
     * spinTimer is the remaining parked time, counted down by frameDt.
     */
    long spinTimer;
    long delay;
    int prevRank;


}
