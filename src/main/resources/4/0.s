loadMap 小镇
loadMapData /map /tiles.png
arrangeSprites $23 $24
createSprite 2 2 4 8 1 0 0
createSprite 3 2 9 1 1 0 0
createSpriteWithText 20 2 13 12 $22 /q.s 1
loadLevelImages
