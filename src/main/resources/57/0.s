# Map 57: menu 55 on map 14 calls enterMap(57) without setting the map variable, so it is set here.
set 2 57
loadMap 瑶池
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
