loadMap 郊外
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
