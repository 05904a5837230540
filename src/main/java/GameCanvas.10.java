import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public final byte gameMode;

	public String dialogText;

	public String[] textLines;

	public final byte[] gameValues;

	public byte[] tileFlags;

	public byte[] cellMarks;

	public byte[] colorBuffer;

	public boolean editObstacle;

	private static byte bonusLevel;

	public final byte keyLeft;

	public final byte keyRight;

	public final byte keyUp2;

	public byte frameCounter;

	private Image image;

	private Image doorImage;

	public Image bannerImage;

	private Image backBuffer;

	private final String title;

	private String lastText;

	public static int activeIndex;

	public static Image logoImage;

	private Image backdropImage;

	private Image[] frameImages2;

	public Image backBuffer2;

	public Image backBuffer3;

	public Graphics graphics;

	public Graphics backGraphics;

	public final byte barMax;

	public final byte difficulty;

	public static int screenWidth;

	public static int screenHeight;

	public byte[][] foreTiles;

	public byte[][] backTiles;

	public Image cursorImage;

	public static Actor player;

	public static int cameraX;

	public static int cameraY;

	public int mapCols;

	public int mapRows;

	public int tileWidth;

	public int tileHeight2;

	public int colsOnScreen;

	public int rowsOnScreen;

	public int lastTileX;

	public int lastTileY;

	public boolean mapLoaded;

	/**
	 * Facings 3 and 4 share animation 2 here, and dirX is left unchanged.
	 */
	private void updatePlayerDirection() {
		switch (player.facing) {
		case 1:
			player.setAnim(1);
			break;
		case 2:
			player.setAnim(0);
			break;
		case 3:
		case 4:
			player.setAnim(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks animation 7, 6 or 8 from the facing. Facings 3 and 4 share animation 8; dirX of -1 or
	 * 1 tells them apart.
	 */
	private void updateFacing(final Actor actor) {
		int animId = 0;
		switch (actor.facing) {
		case 1:
			animId = 7;
			break;
		case 2:
			animId = 6;
			break;
		case 3:
			animId = 8;
			actor.dirX = -1;
			break;
		case 4:
			animId = 8;
			actor.dirX = 1;
			break;
		default:
			break;
		}
		if (actor.animId != animId) {
			actor.setAnim(animId);
		}
	}

	/**
	 * States 24 and 28 keep their current animation. State 27 always ends on animation 16 whatever
	 * the facing.
	 */
	public static void updateMotion(final Actor actor) {
		if (actor.state == 24 || actor.state == 28) {
			return;
		}
		int animId = 0;
		switch (actor.facing) {
		case 1:
			animId = 10;
			break;
		case 2:
			animId = 9;
			break;
		case 3:
			animId = 11;
			actor.dirX = -1;
			break;
		case 4:
			animId = 11;
			actor.dirX = 1;
			break;
		default:
			break;
		}
		if (actor.state == 27) {
			animId = 16;
		}
		if (actor.animId != animId) {
			actor.setAnim(animId);
		}
	}

	/**
	 * Applies one player hit to target. A pending attack kind 11 to 14 adds a bonus on top of
	 * attack minus defense, then is cleared. For example, attack 9 with kind 12 adds 9/3 + 15 =
	 * 18.
	 */
	public static void updateCombat(final Actor target) {
		int animId = 0;
		if (target.pendingAnim == 11) {
			animId = 25 + player.attack / 3;
			target.pendingAnim = 0;
		} else if (target.pendingAnim == 12) {
			animId = player.attack / 3 + 15;
			target.pendingAnim = 0;
		} else if (target.pendingAnim == 13) {
			animId = player.attack / 3 + 35;
			target.pendingAnim = 0;
		} else if (target.pendingAnim == 14) {
			animId = player.attack / 3 + 45;
			target.pendingAnim = 0;
		}
		target.damage = player.attack - target.defense;
		target.damage += animId;
		target.hp -= target.damage;
		// maxHp is divided by 4 before the multiply. With maxHp 10 the threshold is 10/4*3 = 6.
		// Every hit below it resets timer and ticks again.
		if (target.state == 29
				&& target.hp < target.maxHp / 4 * 3) {
			target.phase = 2;
			target.timer = 0;
			target.ticks = 0;
		}
		target.stunTime = 20;
		if (target.hp > 0) {
			updateMotion(target);
		} else {
			int actorType = 0;
			// Only a positive activeIndex is reset. Zero and negative values stay as they are.
			if (activeIndex > 0) {
				activeIndex = -1;
			}
			if (target.state == 27) {
				if (target.animId != 19) {
					target.setAnim(19);
					System.out.println("dead");
				}

			} else {

				switch (target.facing) {
				case 1:
					actorType = 13;
					break;
				case 2:
					actorType = 12;
					break;
				case 3:
					actorType = 14;
					target.dirX = -1;
					break;
				case 4:
					actorType = 14;
					target.dirX = 1;
					break;
				default:
					break;
				}
				if (target.animId != actorType) {
					target.setAnim(actorType);
				}
			}
			// From level 6 up, experience = 2*attack + 50 per level of difference + 10, or + 200
			// above target level 8. For example, attack 10, target level 7, player level 6 gives
			// 20 + 50 + 10 = 80.
			int experience = 0;

			if (player.level > 5) {
				experience = target.attack << 1;
				experience += 50 * (target.level - player.level);
				experience += target.level > 8 ? 200 : 10;
			}

			// Covers both players at level 5 or below and a negative result from a much weaker
			// target.
			if (experience <= 0) {
				experience = 35 + (target.attack << 1);
			}

			// bonusLevel 0 leaves the value as it is, and bonusLevel 1 doubles it.
			experience *= bonusLevel + 1;
			player.ticks += experience;
			int buff6 = 0;
			// 查询是否可以升级
			boolean canLevelUp = GameCanvas.tryLevelUp(player.level);
			if (canLevelUp) {

				{
					int deadAnim = 0;
					switch (player.facing) {
					case 1:
						deadAnim = 13;
						break;
					case 2:
						deadAnim = 12;
						break;
					case 3:
						deadAnim = 14;
						player.dirX = -1;
						break;
					case 4:
						deadAnim = 14;
						player.dirX = 1;
						break;
					default:
						break;
					}
					player.setAnim(deadAnim);
				}
				// The message reads player.level after tryLevelUp has run.
				setMessage("" + ("" + "" + "" + "升级" + "为" + player.level + ""));
			} else {
				setMessage("获得" + experience + "经验");
			}
		}
	}

	private void setPhase(final Actor actor, final int timer) {
		actor.timer = timer;
		actor.ticks = 0;
	}

	/**
	 * Updates the cached map image after a camera move by shifting it one tile and repainting only
	 * the strip that came into view. When mapLoaded is set, it does a full redraw and clears the
	 * flag instead.
	 */
	public void redrawViewport() {
		if (mapLoaded) {
			redrawAll();
			mapLoaded = false;
			return;
		}
		// Tiles are 16 px. The arithmetic shift rounds toward negative infinity, so cameraX = -37
		// gives column 2.
		int col = -cameraX >> 4;
		int row = -cameraY >> 4;
		final int cols = colsOnScreen + 1;
		final int rows = rowsOnScreen + 1;
		// 检查可见区域变化
		if (lastTileX != col || lastTileY != row) {
			final int endRow = row + rows - 1;
			// 结束列
			final int endCol = col + cols - 1;
			int tileId;// 临时ID存储
			int tileX;
			int tileY;

			// 瓦片列数，用于计算源图片坐标
			final int tilesPerRow = cursorImage.getWidth() >> 4;
			// The strip code mixes tileWidth and tileHeight2 with <<4, so both must stay 16 for
			// the copied bands and the repainted strips to line up.
			graphics.setClip(0, 0, backBuffer2.getWidth(), backBuffer2.getHeight());
			// Diagonal move: shift by one tile on both axes, then repaint one column and one row.
			if (lastTileX != col && lastTileY != row) {
				graphics.setColor(0);
				backGraphics.setColor(0);
				// Content moves down. Bands are copied bottom-up through backBuffer3 so that no
				// band is overwritten before it is read.
				if (lastTileX > col && lastTileY > row) {
					int band = this.rowsOnScreen - 1;
					for (; band >= 0; band--) {
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, 0, -band * tileHeight2, 0);
						graphics.drawImage(backBuffer3, tileWidth, (band + 1) * tileHeight2, 0);
					}

					// The exposed left column is drawn over all visible rows, so the row pass
					// below starts at col + 1 to skip the shared corner.
					if (col >= 0 && col < mapCols) {
						for (tileX = row; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileY = tileX - row << 4;
								graphics.setClip(0, tileY, tileWidth, tileHeight2);
								graphics.fillRect(0, tileY, tileWidth, tileHeight2);
								// 0 is an empty cell. The sign is ignored, so a negative id draws
								// the same tile as its positive one.
								tileId = Math.abs(foreTiles[col][tileX]);
								if (tileId != 0) {
									// The tileset is offset so the 1-based tile id lands under the
									// clip. For example, with 8 tiles per row, id 10 uses the
									// source at column 1, row 1, which is (16, 16).
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
								// backTiles is drawn after foreTiles, so it covers it where both
								// are set.
								tileId = Math.abs(backTiles[col][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					if (row >= 0 && row < mapRows) {
						for (tileX = col + 1; tileX < col + cols; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileY = tileX - col << 4;
								graphics.setClip(tileY, 0, tileWidth, tileHeight2);
								graphics.fillRect(tileY, 0, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[tileX][row]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
								tileId = Math.abs(backTiles[tileX][row]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}
				} else if (lastTileX < col && lastTileY > row) {
					int band = this.rowsOnScreen - 1;
					for (; band >= 0; band--) {
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, -tileWidth, -band * tileHeight2, 0);
						graphics.drawImage(backBuffer3, 0, (band + 1) * tileHeight2, 0);
					}

					if (endCol >= 0 && endCol < mapCols) {
						for (tileX = row + 1; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileY = endCol - col << 4;
								int tileHeight = tileX - row << 4;
								graphics.setClip(tileY, tileHeight, tileWidth, tileHeight2);
								graphics.fillRect(tileY, tileHeight, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[endCol][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileHeight - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[endCol][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileHeight - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					if (row >= 0 && row < mapRows) {
						for (tileX = col; tileX < col + cols; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileY = tileX - col << 4;
								graphics.setClip(tileY, 0, tileWidth, tileHeight2);
								graphics.fillRect(tileY, 0, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[tileX][row]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[tileX][row]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				} else if (lastTileX > col && lastTileY < row) {
					graphics.drawImage(backBuffer2, tileWidth, -tileHeight2, 0);

					if (col >= 0 && col < mapCols) {
						for (tileX = row; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileY = tileX - row << 4;
								graphics.setClip(0, tileY, tileWidth, tileHeight2);
								graphics.fillRect(0, tileY, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[col][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[col][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}

					if (endRow >= 0 && endRow < mapRows) {
						for (tileX = col + 1; tileX < col + cols; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileY = tileX - col << 4;
								int tileY2 = endRow - row << 4;
								graphics.setClip(tileY, tileY2, tileWidth, tileHeight2);
								graphics.fillRect(tileY, tileY2, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[tileX][endRow]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileY2 - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[tileX][endRow]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileY2 - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				} else if (lastTileX < col && lastTileY < row) {
					graphics.drawImage(backBuffer2, -tileWidth, -tileHeight2, 0);

					if (endCol >= 0 && endCol < mapCols) {
						for (tileX = row; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileY = endCol - col << 4;
								int tileHeight = tileX - row << 4;
								graphics.setClip(tileY, tileHeight, tileWidth, tileHeight2);
								graphics.fillRect(tileY, tileHeight, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[endCol][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileHeight - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[endCol][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileHeight - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}

					if (endRow >= 0 && endRow < mapRows) {
						// Stops one column short because the column pass above already drew the
						// corner.
						for (tileX = col; tileX < col + cols - 1; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileY = tileX - col << 4;
								int tileY2 = endRow - row << 4;
								graphics.setClip(tileY, tileY2, tileWidth, tileHeight2);
								graphics.fillRect(tileY, tileY2, tileWidth, tileHeight2);
								tileId = Math.abs(foreTiles[tileX][endRow]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileY2 - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[tileX][endRow]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, tileY - ((tileId - 1) % tilesPerRow << 4),
											tileY2 - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				}

				// Both axes are recorded only after both strips are drawn.
				lastTileX = col;
				lastTileY = row;
			} else {
				if (lastTileX < col) {
					// Bands run from rowsOnScreen down to 0, which is one more band than the
					// visible row count, to cover the partial bottom row.
					for (tileX = this.rowsOnScreen; tileX >= 0; tileX--) {
						tileY = tileX * tileWidth;
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, -tileWidth, -tileY, 0);
						graphics.drawImage(backBuffer3, 0, tileY, 0);
					}

					if (endCol >= 0 && endCol < mapCols) {
						for (tileX = row; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileId = Math.abs(foreTiles[endCol][tileX]);
								tileY = tileX - row << 4;
								graphics.setClip(endCol - col << 4, tileY, tileWidth, tileHeight2);
								graphics.fillRect(endCol - col << 4, tileY, tileWidth, tileHeight2);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(endCol - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[endCol][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(endCol - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileX = col;
				} else if (lastTileX > col) {
					for (tileX = this.rowsOnScreen; tileX >= 0; tileX--) {
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, 0, -(tileX << 4), 0);
						graphics.drawImage(backBuffer3, tileWidth, tileX << 4, 0);
					}

					if (col >= 0 && col < mapCols) {
						for (tileX = row; tileX < row + rows; tileX++) {
							if (tileX >= 0 && tileX < mapRows) {
								tileId = Math.abs(foreTiles[col][tileX]);
								tileY = tileX - row << 4;
								graphics.setClip(0, tileY, tileWidth, tileHeight2);
								graphics.fillRect(0, tileY, tileWidth, tileHeight2);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[col][tileX]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage, -((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileX = col;
				} else if (lastTileY < row) {
					// Content moves up. Copying top-down reads each band before it is overwritten.
					for (tileX = 1; tileX <= this.rowsOnScreen; tileX++) {
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, 0, -tileX * tileHeight2, 0);
						graphics.drawImage(backBuffer3, 0, (tileX - 1) * tileHeight2, 0);
					}

					if (endRow >= 0 && endRow < mapRows) {
						for (tileX = col; tileX < col + cols; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileId = Math.abs(foreTiles[tileX][endRow]);
								tileY = endRow - row << 4;

								graphics.setClip(tileX - col << 4, tileY, tileWidth, tileHeight2);
								graphics.fillRect(tileX - col << 4, tileY, tileWidth, tileHeight2);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(tileX - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[tileX][endRow]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(tileX - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											tileY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileY = row;
				} else if (lastTileY > row) {
					// Content moves down. Copying bottom-up keeps unread bands intact.
					for (tileX = this.rowsOnScreen; tileX >= 0; tileX--) {
						backGraphics.fillRect(0, 0, backBuffer3.getWidth(), backBuffer3.getHeight());
						backGraphics.drawImage(backBuffer2, 0, -(tileX << 4), 0);
						graphics.drawImage(backBuffer3, 0, tileX + 1 << 4, 0);
					}

					if (row >= 0 && row < mapRows) {
						for (tileX = col; tileX < col + cols; tileX++) {
							if (tileX >= 0 && tileX < mapCols) {
								tileId = Math.abs(foreTiles[tileX][row]);
								graphics.setClip(tileX - col << 4, 0, tileWidth, tileHeight2);
								graphics.fillRect(tileX - col << 4, 0, tileWidth, tileHeight2);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(tileX - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(backTiles[tileX][row]);
								if (tileId != 0) {
									graphics.drawImage(cursorImage,
											(tileX - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileY = row;
				}
			}
		}

	}

	/**
	 * Repaints colsOnScreen+1 by rowsOnScreen+1 tiles so the partial tile at the right and bottom
	 * edges is filled when the view is offset within a tile. Cells outside the map stay black.
	 */
	public void redrawAll() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, backBuffer2.getWidth(), backBuffer2.getHeight());
		// 清空绘制画布

		int col = -cameraX >> 4;
		int row = -cameraY >> 4;
		int endCol = col + colsOnScreen + 1;
		int endRow = row + rowsOnScreen + 1;
		int tilesPerRow = cursorImage.getWidth() >> 4;

		for (int ry = row; ry < endRow; ry++) {
			int py = ry - row << 4;

			if (ry >= 0 && ry < mapRows) {
				for (int cx = col; cx < endCol; cx++) {
					if (cx >= 0 && cx < mapCols) {
						int idxA = Math.abs(foreTiles[cx][ry]);
						int px = cx - col << 4;
						graphics.setClip(px, py, tileWidth, tileHeight2);
						if (idxA != 0) {
							graphics.drawImage(cursorImage, px - ((idxA - 1) % tilesPerRow << 4),
									py - ((idxA - 1) / tilesPerRow << 4), 0);
						}

						int idxB = Math.abs(backTiles[cx][ry]);
						if (idxB != 0) {
							graphics.drawImage(cursorImage, px - ((idxB - 1) % tilesPerRow << 4),
									py - ((idxB - 1) / tilesPerRow << 4), 0);
						}

					}
				}
			}
		}

		// 全屏重绘 → 更新缓存起点

		lastTileX = col;
		lastTileY = row;
		// Leaves the clip open so later drawing is not limited to the last tile.
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws the cached image shifted by the camera's position inside its current tile. For
	 * example, cameraX = -37 gives offX = -37 + 32 = -5, and cameraX = 5 gives 5 - 16 = -11. The
	 * offset always stays within -15..0.
	 */
	private void paintMap(final Graphics g) {
		// 相机在图块内的像素偏移
		int offX = cameraX + (-cameraX >> 4 << 4);
		int offY = cameraY + (-cameraY >> 4 << 4);
		// 重置裁剪区为全屏并绘制缓存图画

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(backBuffer2, offX, offY, 0);
	}
}
