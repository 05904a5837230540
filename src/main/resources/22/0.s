# Map 22, 仙家法阵, north of the town: while variable 6 is 1 (the second part), loadLevelImages offers the chapter (screen 114).
loadMap 仙家法阵
loadMapData /map /tiles.png
arrangeSprites $23 $24
loadLevelImages
