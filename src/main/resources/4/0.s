loadMap 小镇
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
