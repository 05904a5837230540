# New game: the hero starts in town (map 4) at tile 6,6; the old man there has a task (variable 22 = 1).
# The town is set up here as /4/0.s does, so that the first quest, 保和堂开张 (variable 0 = 2), starts on it.
set 22 1
set 2 4
set 23 6
set 24 6
openPak /4
loadMap 小镇
loadMapData /map /tiles.png
arrangeSprites $23 $24
createSprite 2 2 4 8 1 0 0
createSprite 3 2 9 1 1 0 0
createSpriteWithText 20 2 13 12 $22 /q.s 1
loadLevelImages
set 0 2
startQuest 1
