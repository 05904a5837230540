# New game: the hero starts in town (map 4) at tile 6,6; the old man there has a task (variable 22 = 1).
set 22 1
set 2 4
set 23 6
set 24 6
enterMap 4
