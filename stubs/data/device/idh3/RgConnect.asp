<html><head><title>Connection</title></head><body><table>
<tr class="asNormal"><td>Tx Power</td><td>44.0</td></tr>
<tr class="asNormal"><td>Rx Power</td><td>-1.5</td></tr>
<tr class="asNormal"><td>SNR</td><td>35.1</td></tr>
</table></body></html>
