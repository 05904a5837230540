set 2 22
set 23 7
set 24 12
enterMap 22
