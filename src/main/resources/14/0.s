# Map 14: from story stage 59 on, 5 by the man here (rows 9-12, cols 3-5) opens menu 55, the cloud skill; before that /ps.s.
loadMap 山路
loadMapData /map /tiles.png
arrangeSprites $23 $24
createSprite 6 2 4 8 1 0 0
loadLevelImages
