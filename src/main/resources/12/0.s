loadMap 集市
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
