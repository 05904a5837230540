loadMap 郊外
loadMapData /map /tiles.png
createSprite 21 2 4 10 1 0 0
createSprite 21 3 15 11 1 0 0
createSprite 22 1 10 13 1 0 0
arrangeSprites $23 $24
loadLevelImages
