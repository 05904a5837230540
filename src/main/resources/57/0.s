# Map 57: menu 55 on map 14 calls enterMap(57) without setting the map variable, so it is set here.
# 瑶池 is the last place: reaching it plays the ending (chapter 4), which returns to the title.
set 2 57
loadMap 瑶池
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
handleKey -33
