<html><head><title>HMS</title></head><body><table>
<tr class="asNormal"><td>Major Alarm</td><td>Utility Fail</td></tr>
<tr class="asNormal"><td>Minor Alarm</td><td>OK</td></tr>
<tr class="asNormal"><td>String 1 Battery 1 Voltage</td><td>13.40</td></tr>
<tr class="asNormal"><td>String 1 Battery 2 Voltage</td><td>13.38</td></tr>
<tr class="asNormal"><td>String 1 Battery 3 Voltage</td><td>13.41</td></tr>
</table></body></html>
